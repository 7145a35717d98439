/*
 * Lets a screen receive a map node to show; BrowserActivity opens it like any other page.
 */
package net.synoto.android.render;

import net.synoto.android.storage.Ticket;

/** A screen that can show a map node. */
public interface MapHost {
  void showMap(Ticket map);
}
