/*
 * Converts server texts with Android's Html parser in legacy mode. format and applyMarkdown keep
 * the styled spans and drop trailing whitespace through trimEnd, while stripHtml returns plain
 * text trimmed at both ends. Markdown first goes through commonmark to HTML, using one parser and
 * one renderer shared by all calls.
 */
package net.synoto.android.util;

import android.text.Html;
import android.widget.TextView;

import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

/** Turns the server's texts, which may hold HTML or Markdown, into text for views. */
public class TextUtil {
  private static final Parser MARKDOWN = Parser.builder().build();
  private static final HtmlRenderer HTML = HtmlRenderer.builder().build();

  /** The text with its HTML tags removed and entities decoded, as plain text. */
  public static String stripHtml(String text) {
    return Html.fromHtml(text == null ? "" : text, Html.FROM_HTML_MODE_LEGACY).toString().trim();
  }

  /** The text with its HTML formatting (bold, italics, links, ...) kept as styles. */
  public static CharSequence format(String text) {
    return trimEnd(Html.fromHtml(text == null ? "" : text, Html.FROM_HTML_MODE_LEGACY));
  }

  /**
   * A Style.Cell.FontSize value as a size in sp: "small" 14, "medium" 18 and "large" 22 (the sizes
   * LabelFragment gives them), a number (with or without a unit) as it is. Callers handle
   * "FitWidth" themselves; it and any other text give the medium size.
   */
  public static float parseFontSize(String size) {
    if (size == null) {
      return 18;
    }
    if (size.equalsIgnoreCase("small")) {
      return 14;
    }
    if (size.equalsIgnoreCase("large")) {
      return 22;
    }
    try {
      // Everything but digits and dots is dropped, so "16sp" gives 16. "medium" and "FitWidth"
      // give "", which Float.parseFloat rejects, so they fall back to 18. A minus sign is dropped
      // as well, so "-5" gives 5.
      return Float.parseFloat(size.replaceAll("[^0-9.]", ""));
    } catch (NumberFormatException e) {
      return 18;
    }
  }

  /** Shows Markdown text in the view, rendered to HTML with commonmark. */
  public static void applyMarkdown(TextView view, String markdown) {
    String html = HTML.render(MARKDOWN.parse(markdown == null ? "" : markdown));
    view.setText(trimEnd(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)));
  }

  /** The text without the line breaks that closing paragraphs leave at its end. */
  private static CharSequence trimEnd(CharSequence text) {
    int end = text.length();
    // Html.fromHtml ends paragraphs with newlines. Walking back from the end removes them without
    // touching the leading text or its spans.
    while (end > 0 && Character.isWhitespace(text.charAt(end - 1))) {
      end--;
    }
    return text.subSequence(0, end);
  }
}
