package com.bumptech.glide;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Stand-in for Glide's request builder. load(url) sets the URL; into(target) reads the URL's bytes
 * on a background thread, decodes them with BitmapFactory and hands the Bitmap to the target's
 * onResourceReady on the main thread, or calls its onLoadFailed there when the URL is empty,
 * cannot be read or does not decode.
 */
public class RequestBuilder<T> {

  /**
   * Nothing is cached in memory or on disk, so each into() downloads the URL again.
   */
  private static final ExecutorService loader = Executors.newCachedThreadPool(task -> {
    Thread thread = new Thread(task, "image-loader");
    thread.setDaemon(true);
    return thread;
  });

  private String url;

  public RequestBuilder<T> load(String url) {
    this.url = url;
    return this;
  }

  /**
   * Unlike Glide, a new load into the same target does not cancel the previous one. Both results
   * reach the target, in whatever order they finish.
   */
  public void into(SimpleTarget<T> target) {
    final String source = url;
    final Handler main = new Handler(Looper.getMainLooper());
    loader.execute(() -> {
      Bitmap bitmap = null;
      if (source != null && !source.isEmpty()) {
        try {
          byte[] bytes = read(source);
          bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (Exception e) {
          bitmap = null;
        }
      }
      final Bitmap result = bitmap;
      main.post(() -> {
        if (result == null) {
          target.onLoadFailed(null);
        } else {
          @SuppressWarnings("unchecked")
          T resource = (T) result;
          target.onResourceReady(resource, null);
        }
      });
    });
  }

  private static byte[] read(String source) throws Exception {
    try (InputStream in = new URL(source).openStream()) {
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      byte[] buffer = new byte[8192];
      int n;
      while ((n = in.read(buffer)) != -1) {
        out.write(buffer, 0, n);
      }
      return out.toByteArray();
    }
  }
}
