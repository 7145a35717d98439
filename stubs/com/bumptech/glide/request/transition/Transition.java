package com.bumptech.glide.request.transition;

/** Stand-in for Glide's Transition; targets only name it, and the loader always passes null. */
public interface Transition<T> {
}
