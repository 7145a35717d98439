package com.realexpayments.hpp;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the hosted payment page manager: keeps the request-producer URL,
 * the payment page URL and the response-consumer URL, and newInstance() gives the page as a
 * framework Fragment. Nobody pays here: when the page is created it tells its activity, if that
 * is an HPPManagerListener, that the payment was cancelled. Only a test's payWith or failWith
 * makes the next page created complete or fail instead.
 */
public class HPPManager {

  private static Object nextResponse;
  private static HPPError nextError;

  private String requestProducerUrl;
  private String hppUrl;
  private String responseConsumerUrl;

  /** Test hook: the next page created completes with this response; null undoes the hooks. */
  public static synchronized void payWith(Object response) {
    nextResponse = response;
    nextError = null;
  }

  /** Test hook: the next page created fails with this message. */
  public static synchronized void failWith(String message) {
    nextResponse = null;
    nextError = new HPPError(message);
  }

  public void setHppRequestProducerURL(String requestProducerUrl) {
    this.requestProducerUrl = requestProducerUrl;
  }

  public void setHppURL(String hppUrl) {
    this.hppUrl = hppUrl;
  }

  public void setHppResponseConsumerURL(String responseConsumerUrl) {
    this.responseConsumerUrl = responseConsumerUrl;
  }

  public Fragment newInstance() {
    Bundle args = new Bundle();
    args.putString(PageFragment.REQUEST_PRODUCER_URL, requestProducerUrl);
    args.putString(PageFragment.HPP_URL, hppUrl);
    args.putString(PageFragment.RESPONSE_CONSUMER_URL, responseConsumerUrl);
    PageFragment page = new PageFragment();
    page.setArguments(args);
    return page;
  }

  /** The page: shows the request-producer URL and answers the listener once, when created. */
  public static class PageFragment extends Fragment {

    static final String REQUEST_PRODUCER_URL = "requestProducerUrl";
    static final String HPP_URL = "hppUrl";
    static final String RESPONSE_CONSUMER_URL = "responseConsumerUrl";

    public String getRequestProducerUrl() {
      return getArguments().getString(REQUEST_PRODUCER_URL);
    }

    public String getHppUrl() {
      return getArguments().getString(HPP_URL);
    }

    public String getResponseConsumerUrl() {
      return getArguments().getString(RESPONSE_CONSUMER_URL);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      if (savedInstanceState != null || !(getActivity() instanceof HPPManagerListener)) {
        return;
      }
      HPPManagerListener listener = (HPPManagerListener) getActivity();
      Object response;
      HPPError error;
      synchronized (HPPManager.class) {
        response = nextResponse;
        error = nextError;
        nextResponse = null;
        nextError = null;
      }
      if (error != null) {
        listener.hppManagerFailedWithError(error);
      } else if (response != null) {
        listener.hppManagerCompletedWithResult(response);
      } else {
        listener.hppManagerCancelled();
      }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle state) {
      // The page only shows the URL as text and loads nothing, whereas the library's page loads
      // the hosted payment page in a web view.
      TextView view = new TextView(getActivity());
      view.setText(getRequestProducerUrl());
      return view;
    }
  }
}
