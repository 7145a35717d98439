/*
 * Reads the display width in pixels from the context's resources; the value follows the current
 * orientation.
 */
package net.synoto.android.util;

import android.content.Context;

public class ScreenUtil {

  /** The width of the display in pixels. */
  public static int getScreenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }
}
