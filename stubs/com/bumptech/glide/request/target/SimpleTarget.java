package com.bumptech.glide.request.target;

import android.graphics.drawable.Drawable;

import com.bumptech.glide.request.transition.Transition;

/**
 * Stand-in for Glide's SimpleTarget: it receives the loaded resource in onResourceReady or the
 * failure in onLoadFailed. The requested size is accepted but not used; images are decoded at
 * their own size.
 */
public abstract class SimpleTarget<T> {

  public SimpleTarget(int width, int height) {
  }

  public abstract void onResourceReady(T resource, Transition<? super T> transition);

  public void onLoadFailed(Drawable failure) {
  }
}
