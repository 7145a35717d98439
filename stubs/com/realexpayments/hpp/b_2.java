package com.realexpayments.hpp;

/** Stand-in for the hosted payment page's error (shrunk name b_2): a message. */
public class b_2 {

  private final String message;

  public b_2(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
