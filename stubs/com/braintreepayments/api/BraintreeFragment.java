package com.braintreepayments.api;

import android.app.Activity;

/**
 * Stand-in for Braintree's client fragment: the activity that receives the results, and the
 * authorization (client key) used to tokenize. An empty authorization is refused with a checked
 * exception.
 */
public class BraintreeFragment {

  final Activity activity;
  final String authorization;

  private BraintreeFragment(Activity activity, String authorization) {
    this.activity = activity;
    this.authorization = authorization;
  }

  public static BraintreeFragment newInstance(Activity activity, String authorization)
      throws Exception {
    // Any non-empty string passes here. Braintree also rejects a malformed key, throwing
    // InvalidArgumentException.
    if (authorization == null || authorization.isEmpty()) {
      throw new Exception("Braintree authorization is empty");
    }
    return new BraintreeFragment(activity, authorization);
  }
}
