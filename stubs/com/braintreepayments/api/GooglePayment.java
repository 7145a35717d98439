package com.braintreepayments.api;

import com.braintreepayments.api.s.l;
import com.braintreepayments.api.t.z;
import com.google.android.gms.wallet.j_2;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Braintree's Google Pay tokenizer (shrunk name f_2). The nonce is a name-based
 * UUID of the authorization and the payment data's JSON, so the same payment under the same
 * key gives the same nonce. It goes to the fragment's activity if that is a nonce listener
 * (s.l). Payment data without JSON is refused.
 */
public class f_2 {

  private f_2() {
  }

  public static void a(a_2 fragment, j_2 paymentData) {
    String json = paymentData.b();
    if (json == null) {
      throw new IllegalArgumentException("payment data has no JSON");
    }
    String source = fragment.authorization + "\n" + json;
    String nonce = UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
    if (fragment.activity instanceof l) {
      ((l) fragment.activity).a(new z(nonce));
    }
  }
}
