/*
 * Receives the bitmap Glide delivers and places it: an ImageView gets it as its image, and any
 * other view gets it as a background drawable. The target asks Glide for the picture's full size
 * and leaves any shrinking to a subclass that overrides onResourceReady, as ImageLoader does.
 */
package net.synoto.android.render.image;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

/**
 * Puts a loaded picture on a view: as the image of an ImageView, or as the background of any
 * other view. A picture that cannot be loaded is logged and the view is left as it is.
 */
public class ViewImageTarget extends SimpleTarget<Bitmap> {
  /** The size to ask for: the picture's own. */
  private static final int ORIGINAL_SIZE = Integer.MIN_VALUE;

  private final View view;
  private final String url;

  public ViewImageTarget(View view, String url) {
    super(ORIGINAL_SIZE, ORIGINAL_SIZE);
    this.view = view;
    this.url = url;
  }

  @Override
  public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
    if (view instanceof ImageView) {
      ((ImageView) view).setImageBitmap(resource);
    } else {
      // A background drawable stretches to the view's bounds; the view's resources give the
      // drawable the screen density.
      view.setBackground(new BitmapDrawable(view.getResources(), resource));
    }
  }

  @Override
  public void onLoadFailed(Drawable failure) {
    k.a.a_2.b("Image %s could not be loaded", url);
  }
}
