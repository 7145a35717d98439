/*
 * Reads DispatchEnabled from ConfigManager on every call, so a value set at run time counts at the
 * next check; a missing setting, or any value other than "true" in any case, means off.
 */
package net.synoto.android.config;

import net.synoto.android.core.ConfigManager;

/** Switches for features, from ConfigManager's settings. */
public class FeatureFlags {

  /**
   * Whether a form button posts its click to the server as a control event (setting
   * DispatchEnabled "true"); otherwise the button just opens its node.
   */
  public static boolean isDispatchEnabled() {
    return ConfigManager.getInstance().getValue("DispatchEnabled").equalsIgnoreCase("true");
  }
}
