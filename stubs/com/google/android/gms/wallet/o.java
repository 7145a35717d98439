package com.google.android.gms.wallet;

import c.f.b.b.f.e_2;

/**
 * Stand-in for the Google Pay payments client (shrunk name o). Nobody pays here: a
 * ready-to-pay check answers true when the request allows a payment method, and a
 * load-payment-data request ends cancelled (the task holds no payment data). Only a test's
 * payWith makes the next load-payment-data request return that payment data.
 */
public class o {

  private static String nextPayment;
  private static k_2 lastRequest;

  o() {
  }

  /** Test hook: the next load-payment-data request pays with this JSON; null undoes it. */
  public static synchronized void payWith(String paymentJson) {
    nextPayment = paymentJson;
  }

  /** The last load-payment-data request made, or null. */
  public static synchronized k_2 lastRequest() {
    return lastRequest;
  }

  /**
   * The answer comes from the request alone, whereas Google Play services also checks the device
   * and the user's account before saying a user is ready to pay.
   */
  public e_2 a(f_2 request) {
    return new e_2(request.allowsPayment());
  }

  public e_2 a(k_2 request) {
    String json;
    synchronized (o.class) {
      lastRequest = request;
      json = nextPayment;
      nextPayment = null;
    }
    return new e_2(json == null ? null : new j_2(json));
  }
}
