package com.braintreepayments.api.t;

/** Stand-in for Braintree's payment method nonce (shrunk name t.z): o() is the nonce string. */
public class z {

  private final String nonce;

  public z(String nonce) {
    this.nonce = nonce;
  }

  public String o() {
    return nonce;
  }
}
