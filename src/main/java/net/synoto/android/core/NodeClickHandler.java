/*
 * Lazily created singleton whose handleClick only stores the tapped node as AppState's current
 * ticket.
 */
package net.synoto.android.core;

import net.synoto.android.state.AppState;
import net.synoto.android.storage.Ticket;

/** Told of every tap on a cell: the tapped node becomes the current one. */
public class NodeClickHandler {
  private static NodeClickHandler instance;

  public static synchronized NodeClickHandler getInstance() {
    if (instance == null) {
      instance = new NodeClickHandler();
    }
    return instance;
  }

  public void handleClick(Ticket node) {
    AppState.setCurrentTicket(node);
  }
}
