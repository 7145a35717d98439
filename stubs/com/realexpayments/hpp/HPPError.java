package com.realexpayments.hpp;

/** Stand-in for the hosted payment page's error: a message. */
public class HPPError {

  private final String message;

  public HPPError(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }
}
