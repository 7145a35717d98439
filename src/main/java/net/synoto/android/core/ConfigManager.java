package net.synoto.android.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's settings (ServerUrl, AuthHeader, BrandContent and the Settings flags), read once from
 * the settings.json asset. A value set at run time replaces the asset's.
 */
public class ConfigManager {
  private static ConfigManager instance;
  private final Map<String, String> values = new HashMap<>();

  private ConfigManager() {
    try (InputStreamReader reader =
        new InputStreamReader(AppContext.getContext().getAssets().open("settings.json"), "UTF-8")) {
      Map<String, String> read =
          new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
      values.putAll(read);
    } catch (Exception e) {
      k.a.a_2.b("Settings could not be read: %s", e.getMessage());
    }
  }

  public static synchronized ConfigManager getInstance() {
    if (instance == null) {
      instance = new ConfigManager();
    }
    return instance;
  }

  /** The value under key, or "" when there is none. */
  public String getValue(String key) {
    String value = values.get(key);
    return value == null ? "" : value;
  }

  public void setValue(String key, String value) {
    values.put(key, value);
  }
}
