package c.c.a;

import android.graphics.Bitmap;

/**
 * Stand-in for the image loading library's request manager (returned by c.c.a.c_2); b() starts a
 * request that decodes to a Bitmap.
 */
public class l_2 {

  public j_2<Bitmap> b() {
    return new j_2<>();
  }
}
