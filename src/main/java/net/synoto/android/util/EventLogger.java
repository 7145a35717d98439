package net.synoto.android.util;

import android.content.Context;

import java.util.HashMap;

import net.synoto.android.storage.Ticket;

/** Logs the app's events about nodes. */
public class EventLogger {
  private static String voucherDetails = "";

  /**
   * Logs the event with its data. An event the user must hear of is also kept, to be shown with
   * the next vouchers that arrive.
   */
  public static void log(Context context, Ticket node, HashMap<String, String> data,
      boolean tellUser) {
    k.a.a_2.c("Event on %s (%s): %s", node.getId(), node.getTitle(), data);
    if (tellUser) {
      voucherDetails = node.getTitle() + ": " + data.get("Ticket_ExpiryReason");
    }
  }

  /** The kept event's text, or "" when there is none; it is given out once. */
  public static String takeVoucherDetails() {
    String details = voucherDetails;
    voucherDetails = "";
    return details;
  }
}
