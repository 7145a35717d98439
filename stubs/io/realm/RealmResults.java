package io.realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the records a Realm query found; deleteAllFromRealm() deletes them from the store.
 */
public class RealmResults<E> extends ArrayList<E> {
  private final List<Object> store;

  RealmResults(List<Object> store) {
    this.store = store;
  }

  /**
   * No transaction is needed here, whereas Realm throws when this is called outside one.
   */
  public void deleteAllFromRealm() {
    synchronized (store) {
      for (E record : this) {
        store.remove(record);
      }
    }
  }
}
