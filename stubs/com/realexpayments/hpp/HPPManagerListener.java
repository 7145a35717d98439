package com.realexpayments.hpp;

/**
 * Stand-in for the hosted payment page's listener: the payment completed with a response,
 * failed with an error, or was cancelled.
 */
public interface HPPManagerListener {

  void hppManagerCompletedWithResult(Object response);

  void hppManagerFailedWithError(HPPError error);

  void hppManagerCancelled();
}
