package com.braintreepayments.api.s;

import com.braintreepayments.api.t.z;

/**
 * Stand-in for Braintree's nonce-created listener (shrunk name s.l). Activities implement it,
 * so it declares no field or nested type (INVENTORY D7).
 */
public interface l {

  void a(z paymentMethodNonce);
}
