/*
 * Holds only the ExpiryState enum, with no behaviour of its own.
 */
package net.synoto.android.render;

/** The states a voucher's expiry puts it in. */
public class TicketStatus {
  public enum ExpiryState {
    AVAILABLE, ACTIVE, EXPIRED
  }
}
