/*
 * Lazily created singleton that wraps a Bitmap in a BitmapDrawable built with the application's
 * resources.
 */
package net.synoto.android.graphics;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import net.synoto.android.core.AppContext;

/** Turns downloaded bitmaps into drawables for views. */
public class DrawableConverter {
  private static DrawableConverter instance;

  public static synchronized DrawableConverter getInstance() {
    if (instance == null) {
      instance = new DrawableConverter();
    }
    return instance;
  }

  /** The bitmap as a drawable with the app's resources, so it is sized for this screen's density. */
  public BitmapDrawable toDrawable(Bitmap bitmap) {
    // Depends on AppContext.onCreate having run; before that, getContext is null and this throws
    // NullPointerException.
    return new BitmapDrawable(AppContext.getContext().getResources(), bitmap);
  }
}
