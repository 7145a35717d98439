package com.google.android.gms.wallet;

import android.content.Intent;

/**
 * Stand-in for the Google Pay payment data (shrunk name j_2): the payment's JSON, carried to the
 * activity's onActivityResult as an Intent extra.
 */
public class j_2 {

  static final String EXTRA_PAYMENT_DATA = "com.google.android.gms.wallet.PaymentData";

  private final String json;

  j_2(String json) {
    this.json = json;
  }

  /** The payment data in a result Intent; null for no Intent. */
  public static j_2 b(Intent data) {
    return data == null ? null : new j_2(data.getStringExtra(EXTRA_PAYMENT_DATA));
  }

  /** The payment's JSON, or null. */
  public String b() {
    return json;
  }
}
