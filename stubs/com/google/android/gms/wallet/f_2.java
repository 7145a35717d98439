package com.google.android.gms.wallet;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the Google Pay ready-to-pay request (shrunk name f_2): the payment methods allowed. */
public class f_2 {

  private final List<Integer> paymentMethods;

  private f_2(List<Integer> paymentMethods) {
    this.paymentMethods = paymentMethods;
  }

  public static a_2 b() {
    return new a_2();
  }

  boolean allowsPayment() {
    return !paymentMethods.isEmpty();
  }

  /** Builds the request. */
  public static class a_2 {

    private final List<Integer> paymentMethods = new ArrayList<>();

    public a_2 a(int paymentMethod) {
      paymentMethods.add(paymentMethod);
      return this;
    }

    public f_2 a() {
      return new f_2(new ArrayList<>(paymentMethods));
    }
  }
}
