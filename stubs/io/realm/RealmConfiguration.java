package io.realm;

/** Stand-in for Realm's configuration; the in-memory store needs no settings. */
public class RealmConfiguration {
  public static class Builder {
    /** Shrunk name of the option that drops the store when its schema changes. */
    public Builder b() {
      return this;
    }

    public RealmConfiguration build() {
      return new RealmConfiguration();
    }
  }
}
