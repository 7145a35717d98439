/*
 * Loads localisation.json into a map on the first getInstance call and looks texts up by exact,
 * case-sensitive key.
 */
package net.synoto.android.core;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

/** The texts shown to the user, by key, read once from the localisation.json asset. */
public class Localiser {
  private static Localiser instance;
  private final Map<String, String> texts = new HashMap<>();

  private Localiser() {
    Map<String, String> read = AppContext.readJson("localisation.json",
        new TypeToken<Map<String, String>>() {}.getType());
    // A missing asset leaves the map empty, so every key comes back unchanged.
    if (read != null) {
      texts.putAll(read);
    }
  }

  public static synchronized Localiser getInstance() {
    if (instance == null) {
      instance = new Localiser();
    }
    return instance;
  }

  /** The text for key; a key with no text is shown as it is. */
  public String translate(String key) {
    String text = texts.get(key);
    // For example, translate("Buy") returns "Buy" when the asset has no such key, so untranslated
    // keys appear on screen as written.
    return text == null ? key : text;
  }
}
