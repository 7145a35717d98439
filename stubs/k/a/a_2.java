package k.a;

import android.util.Log;

/**
 * Stand-in for the logging library the code calls under the shrunk name k.a.a_2: a (debug),
 * b (error) and c (info), each a format and its arguments, written through android.util.Log.
 */
public class a_2 {
  private static final String TAG = "Synoto";

  public static void a(String format, Object... args) {
    Log.d(TAG, text(format, args));
  }

  public static void b(String format, Object... args) {
    Log.e(TAG, text(format, args));
  }

  public static void c(String format, Object... args) {
    Log.i(TAG, text(format, args));
  }

  private static String text(String format, Object... args) {
    return args.length == 0 ? format : String.format(format, args);
  }
}
