package com.google.android.gms.wallet;

import android.app.Activity;

/**
 * Stand-in for the Google Pay entry point (shrunk name v): gives the payments client o. The
 * options' environment (3 test, 1 production) makes no difference here.
 */
public class v {

  private v() {
  }

  public static o a(Activity activity, a_2 options) {
    return new o();
  }

  /** The client's options. */
  public static class a_2 {

    final int environment;

    a_2(int environment) {
      this.environment = environment;
    }

    /** Builds the options. */
    public static class a_3 {

      private int environment;

      public a_3 a(int environment) {
        this.environment = environment;
        return this;
      }

      public a_2 a() {
        return new a_2(environment);
      }
    }
  }
}
