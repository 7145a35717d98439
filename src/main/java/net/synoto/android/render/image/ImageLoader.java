/*
 * Loads the node's Style.Icon picture through Glide as a bitmap at its own size and shows it on
 * the view through ViewImageTarget. The anonymous target passes each loaded bitmap through
 * fitWidth before the base class places it. Shrinking therefore happens only after the picture has
 * arrived, using the screenWidth given when the loader was built.
 */
package net.synoto.android.render.image;

import android.graphics.Bitmap;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.transition.Transition;

import net.synoto.android.storage.Ticket;

/**
 * Loads a node's icon (its Style.Icon property) into a view, scaled down to the screen width when
 * the picture is wider, so that a large picture does not take more memory than the screen shows.
 */
public class ImageLoader {
  private final Ticket node;
  private final int screenWidth;

  public ImageLoader(Ticket node, int screenWidth) {
    this.node = node;
    this.screenWidth = screenWidth;
  }

  /** Does nothing for a node without an icon. */
  public void load(View view) {
    String url = node.getProperty("Style.Icon");
    if (url.isEmpty()) {
      return;
    }
    RequestBuilder<Bitmap> request = Glide.with(view.getContext()).asBitmap();
    request.load(url);
    request.into(new ViewImageTarget(view, url) {
      @Override
      public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
        super.onResourceReady(fitWidth(resource), transition);
      }
    });
  }

  /** The bitmap, or a copy scaled to the screen width with the same aspect ratio when wider. */
  Bitmap fitWidth(Bitmap bitmap) {
    // A screenWidth of zero or less gives no width to fit, so the bitmap is kept as it is.
    if (screenWidth <= 0 || bitmap.getWidth() <= screenWidth) {
      return bitmap;
    }
    // The height keeps the aspect ratio: 2000×1000 on a 1080 screen gives round(1000 × 1080 /
    // 2000) = 540. A 5000×1 strip rounds to 0, and the floor of 1 keeps the size valid for
    // createScaledBitmap.
    int height = Math.max(1, Math.round(bitmap.getHeight() * (float) screenWidth / bitmap.getWidth()));
    return Bitmap.createScaledBitmap(bitmap, screenWidth, height, true);
  }
}
