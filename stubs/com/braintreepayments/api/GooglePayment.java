package com.braintreepayments.api;

import com.braintreepayments.api.interfaces.PaymentMethodNonceCreatedListener;
import com.braintreepayments.api.models.PaymentMethodNonce;
import com.google.android.gms.wallet.j_2;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for Braintree's Google Pay tokenizer. The nonce is a name-based
 * UUID of the authorization and the payment data's JSON, so the same payment under the same
 * key gives the same nonce. It goes to the fragment's activity if that is a
 * PaymentMethodNonceCreatedListener. Payment data without JSON is refused.
 */
public class GooglePayment {

  private GooglePayment() {
  }

  public static void tokenize(BraintreeFragment fragment, j_2 paymentData) {
    String json = paymentData.b();
    if (json == null) {
      // Braintree hands a failure like this to the fragment's error listener instead of throwing.
      throw new IllegalArgumentException("payment data has no JSON");
    }
    String source = fragment.authorization + "\n" + json;
    String nonce = UUID.nameUUIDFromBytes(source.getBytes(StandardCharsets.UTF_8)).toString();
    if (fragment.activity instanceof PaymentMethodNonceCreatedListener) {
      ((PaymentMethodNonceCreatedListener) fragment.activity)
          .onPaymentMethodNonceCreated(new PaymentMethodNonce(nonce));
    }
  }
}
