package net.synoto.android.core;

import com.google.gson.Gson;

import java.io.InputStreamReader;

import net.synoto.android.models.NodeStyle;

/** The node styles, by id, read once from the styles.json asset. */
public class StyleRepository {
  private static StyleRepository instance;
  private NodeStyle[] styles = new NodeStyle[0];

  private StyleRepository() {
    try (InputStreamReader reader = new InputStreamReader(
        AppContext.getContext().getAssets().open("styles.json"), "UTF-8")) {
      styles = new Gson().fromJson(reader, NodeStyle[].class);
    } catch (Exception e) {
      k.a.a_2.b("Styles could not be read: %s", e.getMessage());
    }
  }

  public static synchronized StyleRepository getInstance() {
    if (instance == null) {
      instance = new StyleRepository();
    }
    return instance;
  }

  /** The style with this id, ignoring case, or null. */
  public NodeStyle getStyle(String id) {
    for (NodeStyle style : styles) {
      if (style.id != null && style.id.equalsIgnoreCase(id)) {
        return style;
      }
    }
    return null;
  }
}
