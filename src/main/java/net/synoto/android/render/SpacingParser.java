/*
 * Splits a spacing string on whitespace, converts each part to an int and expands one to four
 * sizes into a four-side array.
 */
package net.synoto.android.render;

import net.synoto.android.util.EventLogger;

/**
 * Reads a CSS-like spacing value such as "7px 0px 6px 0px" (Style.Cell.Margin and Padding, and a
 * NodeStyle's margin and padding) into pixels in top, right, bottom, left order.
 */
public class SpacingParser {

  /**
   * One value applies to every side, two are vertical then horizontal, three are top, horizontal
   * and bottom, four are top, right, bottom, left. As for border widths in CellView, a "px" or
   * "dp" value is density-independent and goes through EventLogger.dpToPx; a number with no unit
   * is taken as written. A part that is not a number counts as 0.
   */
  public static int[] parseSpacing(String value) {
    // Null gives no parts; an empty or blank string splits into one empty part, which parses as 0.
    String[] parts = value == null ? new String[0] : value.trim().split("\\s+");
    int[] sizes = new int[parts.length];
    for (int i = 0; i < parts.length; i++) {
      sizes[i] = parseSize(parts[i]);
    }
    // For example, "4 8" gives 4, 8, 4, 8 and "4 8 2" gives 4, 8, 2, 8; no parts, or more than
    // four, give all zeros.
    switch (sizes.length) {
      case 1:
        return new int[] {sizes[0], sizes[0], sizes[0], sizes[0]};
      case 2:
        return new int[] {sizes[0], sizes[1], sizes[0], sizes[1]};
      case 3:
        return new int[] {sizes[0], sizes[1], sizes[2], sizes[1]};
      case 4:
        return sizes;
      default:
        return new int[] {0, 0, 0, 0};
    }
  }

  private static int parseSize(String part) {
    // Digits, dots and minus signs form the number and letters form the unit, wherever they stand.
    // "7px" splits into "7" and "px" and "1.6" rounds to 2, while "auto" leaves no number, so
    // parseFloat throws and the part counts as 0.
    String number = part.replaceAll("[^0-9.\\-]", "");
    String unit = part.replaceAll("[^A-Za-z]", "");
    int size;
    try {
      size = Math.round(Float.parseFloat(number));
    } catch (NumberFormatException e) {
      return 0;
    }
    if (unit.equalsIgnoreCase("px") || unit.equalsIgnoreCase("dp")) {
      // Rounded before conversion, so "1.4px" converts 1.
      return EventLogger.dpToPx(size);
    }
    return size;
  }
}
