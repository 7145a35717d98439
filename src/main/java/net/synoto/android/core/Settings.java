/*
 * Each getter reads ConfigManager anew, so values set at run time apply at once. flag treats only
 * "true", in any case, as on, and number turns the setting's text into an Integer.
 */
package net.synoto.android.core;

/** The app's switches and limits, from ConfigManager's settings. */
public class Settings {
  private static Settings instance;

  public static synchronized Settings getInstance() {
    if (instance == null) {
      instance = new Settings();
    }
    return instance;
  }

  private static boolean flag(String key) {
    return ConfigManager.getInstance().getValue(key).equalsIgnoreCase("true");
  }

  private static Integer number(String key) {
    String value = ConfigManager.getInstance().getValue(key);
    // A missing or empty setting gives null, but any other non-numeric text, such as "ten", makes
    // Integer.valueOf throw NumberFormatException to the caller.
    return value.isEmpty() ? null : Integer.valueOf(value);
  }

  /** Whether cells take their look from the NodeStyle named by their Style.Id. */
  public boolean isStylingEnabled() {
    return flag("UseNodeStyles");
  }

  /** The most items the basket may hold, or null for no limit. */
  public Integer getMaxBucketItems() {
    return number("MaxBucketItems");
  }

  public boolean isVibrationEnabled() {
    return flag("Vibration");
  }

  /** The most a quantity picker may choose. */
  public int getMaxQuantity() {
    Integer max = number("MaxQuantity");
    // Without a MaxQuantity setting the cap is Integer.MAX_VALUE, in effect no limit.
    return max == null ? Integer.MAX_VALUE : max;
  }

  /** Whether adding from a quantity picker closes its page. */
  public boolean isFinishOnAdd() {
    return flag("FinishOnAdd");
  }

  public boolean isExpiryRoundingEnabled() {
    return flag("ExpiryRounding");
  }

  public boolean isCancellationReformatEnabled() {
    return flag("CancellationReformat");
  }
}
