/*
 * Loads settings.json into a map on the first getInstance call and answers string lookups from it.
 * setValue writes only to that in-memory map, which is how the AuthHeader stored by
 * ActionDispatcher reaches later requests.
 */
package net.synoto.android.core;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings (ServerUrl, ImageServiceUrl, AuthHeader, BrandContent and the Settings
 * flags), read once from the settings.json asset. A value set at run time replaces the asset's.
 */
public class ConfigManager {
  private static ConfigManager instance;
  private final Map<String, String> values = new HashMap<>();

  private ConfigManager() {
    Map<String, String> read = AppContext.readJson("settings.json",
        new TypeToken<Map<String, String>>() {}.getType());
    // A missing or unreadable asset leaves the map empty, so every key reads as "".
    if (read != null) {
      values.putAll(read);
    }
  }

  public static synchronized ConfigManager getInstance() {
    // Synchronized, so threads calling at once still read the asset only once.
    if (instance == null) {
      instance = new ConfigManager();
    }
    return instance;
  }

  /** The value under key, or "" when there is none. */
  public String getValue(String key) {
    String value = values.get(key);
    // Never null, so callers can use isEmpty and equalsIgnoreCase directly.
    return value == null ? "" : value;
  }

  public void setValue(String key, String value) {
    values.put(key, value);
  }
}
