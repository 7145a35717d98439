package io.realm;

/** Stand-in for a Realm transaction started in the background; cancel() marks it cancelled. */
public class RealmAsyncTask {
  private boolean cancelled;

  public void cancel() {
    cancelled = true;
  }

  public boolean isCancelled() {
    return cancelled;
  }
}
