package com.braintreepayments.api.interfaces;

import com.braintreepayments.api.models.PaymentMethodNonce;

/** Stand-in for Braintree's nonce-created listener. */
public interface PaymentMethodNonceCreatedListener {

  void onPaymentMethodNonceCreated(PaymentMethodNonce paymentMethodNonce);
}
