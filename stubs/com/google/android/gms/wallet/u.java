package com.google.android.gms.wallet;

/** Stand-in for the Google Pay transaction info (shrunk name u): price, name and price status. */
public class u {

  final String totalPrice;
  final String name;
  final int priceStatus;

  private u(String totalPrice, String name, int priceStatus) {
    this.totalPrice = totalPrice;
    this.name = name;
    this.priceStatus = priceStatus;
  }

  public static a_2 e() {
    return new a_2();
  }

  /** Builds the transaction info. */
  public static class a_2 {

    private String totalPrice;
    private String name;
    private int priceStatus;

    public a_2 b(String totalPrice) {
      this.totalPrice = totalPrice;
      return this;
    }

    public a_2 a(String name) {
      this.name = name;
      return this;
    }

    public a_2 a(int priceStatus) {
      this.priceStatus = priceStatus;
      return this;
    }

    public u a() {
      return new u(totalPrice, name, priceStatus);
    }
  }
}
