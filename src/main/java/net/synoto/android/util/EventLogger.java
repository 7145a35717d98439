/*
 * Keeps one piece of state, the static voucherDetails, which log writes and takeVoucherDetails
 * reads and clears. The other methods are stateless helpers for pixel sizes and flash-pass
 * display.
 */
package net.synoto.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;

import androidx.core.util.Pair;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;

import net.synoto.android.storage.Ticket;

/** Logs the app's events about nodes. */
public class EventLogger {
  /**
   * Shared by all callers and holds at most one event, so a later event for the user replaces an
   * earlier one not yet taken.
   */
  private static String voucherDetails = "";

  /**
   * Logs the event with its data. An event the user must hear of is also kept, to be shown with
   * the next vouchers that arrive.
   */
  public static void log(Context context, Ticket node, HashMap<String, String> data,
      boolean tellUser) {
    k.a.a_2.c("Event on %s (%s): %s", node.getId(), node.getTitle(), data);
    if (tellUser) {
      // Reads the Ticket_ExpiryReason entry of data; string concatenation turns a missing entry
      // into the text "null".
      voucherDetails = node.getTitle() + ": " + data.get("Ticket_ExpiryReason");
    }
  }

  /** The kept event's text, or "" when there is none; it is given out once. */
  public static String takeVoucherDetails() {
    String details = voucherDetails;
    voucherDetails = "";
    return details;
  }

  /** A size in density-independent pixels as pixels of this screen. */
  public static int dpToPx(int dp) {
    // At density 2.0, 16 dp gives 32 px. At 1.5, 3 dp gives 4.5, which Math.round makes 5.
    return Math.round(dp * Resources.getSystem().getDisplayMetrics().density);
  }

  /**
   * What a flash pass shows. First, its code text: the pass's code and the local day of
   * formattedDate (formatDate's text), e.g. "BLUE 15 Dec", so the pass is seen to be today's.
   * Second, the name prefix of its animation frames, the drawables prefix + "00" to "45":
   * "flashpass_" and the style in lower case ("Night Blue" gives "flashpass_night_blue"), or
   * "flashpass_default" when the style is empty or has no frames. The frames stretch to the
   * pass's view, so sizePx picks none of them.
   */
  public static Pair<String, String> getFlashPassResources(Activity activity,
      String formattedDate, String code, String style, int sizePx) {
    String day = new SimpleDateFormat("d MMM", Locale.UK)
        .format(DateUtils.parseDate(formattedDate));
    String text = code.isEmpty() ? day : code + " " + day;
    String prefix = "flashpass_" + style.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "_");
    // getIdentifier returns 0 when no drawable of that name exists.
    if (style.isEmpty() || activity.getResources().getIdentifier(prefix + "00", "drawable",
        activity.getPackageName()) == 0) {
      prefix = "flashpass_default";
    }
    return new Pair<>(text, prefix);
  }
}
