package net.synoto.android.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;

/** The texts shown to the user, by key, read once from the localisation.json asset. */
public class Localiser {
  private static Localiser instance;
  private final Map<String, String> texts = new HashMap<>();

  private Localiser() {
    try (InputStreamReader reader = new InputStreamReader(
        AppContext.getContext().getAssets().open("localisation.json"), "UTF-8")) {
      Map<String, String> read =
          new Gson().fromJson(reader, new TypeToken<Map<String, String>>() {}.getType());
      texts.putAll(read);
    } catch (Exception e) {
      k.a.a_2.b("Texts could not be read: %s", e.getMessage());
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
    return text == null ? key : text;
  }
}
