package c.c.a;

import android.content.Context;

/**
 * Stand-in for the image loading library's entry point (shrunk name c.c.a.c_2). Both calls give a
 * request manager; requests are not tied to the fragment's or context's lifecycle.
 */
public class c_2 {

  public static l_2 a(android.app.Fragment fragment) {
    return new l_2();
  }

  public static l_2 e(Context context) {
    return new l_2();
  }
}
