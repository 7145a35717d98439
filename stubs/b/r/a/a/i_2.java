package b.r.a.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

/**
 * Stand-in for the vector drawable loader (shrunk name b.r.a.a.i_2); the framework's
 * Resources.getDrawable inflates vector drawables itself.
 */
public class i_2 {

  public static Drawable a(Resources res, int id, Resources.Theme theme) {
    return res.getDrawable(id, theme);
  }
}
