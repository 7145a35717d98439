package com.braintreepayments.api;

import android.app.Activity;

/**
 * Stand-in for the Braintree client fragment (shrunk name a_2): the activity that receives the
 * results, and the authorization (client key) used to tokenize. An empty authorization is
 * refused with a checked exception.
 */
public class a_2 {

  final Activity activity;
  final String authorization;

  private a_2(Activity activity, String authorization) {
    this.activity = activity;
    this.authorization = authorization;
  }

  public static a_2 a(Activity activity, String authorization) throws Exception {
    if (authorization == null || authorization.isEmpty()) {
      throw new Exception("Braintree authorization is empty");
    }
    return new a_2(activity, authorization);
  }
}
