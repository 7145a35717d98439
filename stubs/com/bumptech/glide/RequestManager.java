package com.bumptech.glide;

import android.graphics.Bitmap;

/** Stand-in for Glide's request manager; asBitmap() starts a request that decodes to a Bitmap. */
public class RequestManager {

  public RequestBuilder<Bitmap> asBitmap() {
    return new RequestBuilder<>();
  }
}
