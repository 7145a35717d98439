package com.realexpayments.hpp;

/**
 * Stand-in for the hosted payment page's listener (shrunk name d_2): a(Object) completed,
 * a(b_2) failed, d() cancelled. Activities implement it, so it declares no field or nested type
 * (INVENTORY D7).
 */
public interface d_2 {

  void a(Object response);

  void a(b_2 error);

  void d();
}
