/*
 * Makes VoucherNodeCache a lazily created, synchronized singleton, so the dispatcher and every
 * browser read and write one shared node store.
 */
package net.synoto.android.core;

import net.synoto.android.storage.VoucherNodeCache;

/** The app's one node store. */
public class NodeRepository extends VoucherNodeCache {
  private static NodeRepository instance;

  public static synchronized NodeRepository getInstance() {
    if (instance == null) {
      instance = new NodeRepository();
    }
    return instance;
  }
}
