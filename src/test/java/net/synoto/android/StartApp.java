/*
 * Launches BrowserActivity under Robolectric through AppRun, then prints the configured ServerUrl
 * and each text AppRun.texts finds on the screen, one indented line each. It asserts nothing, so
 * it fails only if launching throws.
 */
package net.synoto.android;

import net.synoto.android.core.ConfigManager;
import net.synoto.android.render.BrowserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app against the server stand-in and prints what the screen shows (see README). */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
  @Test
  public void start() throws Exception {
    BrowserActivity browser = AppRun.launch(BrowserActivity.class);
    System.out.println("Server stand-in at " + ConfigManager.getInstance().getValue("ServerUrl"));
    System.out.println("The screen shows:");
    for (String text : AppRun.texts(browser)) {
      System.out.println("  " + text);
    }
  }
}
