package com.bumptech.glide;

import android.content.Context;

/**
 * Stand-in for Glide's entry point. Both calls give a request manager; requests are not tied to
 * the fragment's or context's lifecycle.
 */
public class Glide {

  public static RequestManager with(android.app.Fragment fragment) {
    return new RequestManager();
  }

  public static RequestManager with(Context context) {
    return new RequestManager();
  }
}
