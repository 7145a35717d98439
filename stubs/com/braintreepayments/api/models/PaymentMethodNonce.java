package com.braintreepayments.api.models;

/** Stand-in for Braintree's payment method nonce: getNonce() is the nonce string. */
public class PaymentMethodNonce {

  private final String nonce;

  public PaymentMethodNonce(String nonce) {
    this.nonce = nonce;
  }

  public String getNonce() {
    return nonce;
  }
}
