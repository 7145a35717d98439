/*
 * Loads styles.json into an array on the first getInstance call and finds a style by a linear,
 * case-insensitive id search.
 */
package net.synoto.android.core;

import net.synoto.android.models.NodeStyle;

/** The node styles, by id, read once from the styles.json asset. */
public class StyleRepository {
  private static StyleRepository instance;
  /**
   * Starts empty, so getStyle returns null for every id when the asset cannot be read.
   */
  private NodeStyle[] styles = new NodeStyle[0];

  private StyleRepository() {
    NodeStyle[] read = AppContext.readJson("styles.json", NodeStyle[].class);
    if (read != null) {
      styles = read;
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
      // Styles without an id are skipped, the first match wins when ids repeat, and a null id
      // matches nothing.
      if (style.id != null && style.id.equalsIgnoreCase(id)) {
        return style;
      }
    }
    return null;
  }
}
