/*
 * Tests VoucherValidator.checkClockTampering under Robolectric, on a real set-up activity that
 * dialogs can be shown on. storedVoucher saves a voucher through NodeRepository. Each test then
 * calls the check, reads the voucher back through VoucherNodeCache, and inspects the AlertDialog
 * and log lines Robolectric captured.
 */
package net.synoto.android.voucher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;

import java.util.Date;

import net.synoto.android.core.NodeRepository;
import net.synoto.android.render.TicketStatus.ExpiryState;
import net.synoto.android.storage.Ticket;
import net.synoto.android.storage.VoucherNodeCache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class VoucherValidatorTest {
  /**
   * Fully set up so that an AlertDialog can be shown on it when the check flags tampering.
   */
  private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

  private static Ticket storedVoucher(String id) {
    Ticket voucher = new Ticket();
    voucher.setId(id);
    voucher.setNodeType("Node.Voucher");
    voucher.setTitle("Day ticket");
    NodeRepository.getInstance().storeNode(voucher, true);
    return voucher;
  }

  @Test
  public void aClockMovedBackExpiresTheVoucherAndSaysSo() {
    Ticket voucher = storedVoucher("vv-moved");
    // On the first check of a fresh voucher nothing is flagged and no dialog appears. A last-view
    // date is still recorded for later checks to compare against.
    assertFalse(VoucherValidator.checkClockTampering(activity, "vv-moved"));
    assertNull(ShadowAlertDialog.getLatestAlertDialog());
    assertNotNull(new VoucherNodeCache().findNodeById("vv-moved").getLastViewDate());

    // Puts the last view one hour (3,600,000 ms) ahead, so now looks earlier than the last view,
    // as if the clock had been moved back. The object is changed but not stored again, and the
    // check is still expected to notice.
    voucher.setLastViewDate(new Date(System.currentTimeMillis() + 60 * 60 * 1000));
    assertTrue(VoucherValidator.checkClockTampering(activity, "vv-moved"));

    Ticket stored = new VoucherNodeCache().findNodeById("vv-moved");
    assertTrue(stored.isTampered());
    assertNotNull(stored.getExpiredAt());
    // The in-memory voucher, and not only the stored copy, is expected to become EXPIRED.
    assertEquals(ExpiryState.EXPIRED, voucher.getExpiryState());
    AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
    assertTrue(dialog.isShowing());
    assertEquals("Sorry", shadowOf(dialog).getTitle().toString());
    assertTrue(shadowOf(dialog).getMessage().toString().contains("clock"));
    assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Clock Tampering")));
  }

  @Test
  public void onceFlaggedEveryLaterCallIsFlagged() {
    Ticket voucher = storedVoucher("vv-later");
    voucher.setLastViewDate(new Date(System.currentTimeMillis() + 60 * 60 * 1000));
    assertTrue(VoucherValidator.checkClockTampering(activity, "vv-later"));
    // Dismissed so that the showing dialog checked below can only be a new one from the second
    // call.
    ShadowAlertDialog.getLatestAlertDialog().dismiss();

    // No date is changed before this call, so the tampered flag from the first call alone must
    // make it return true and warn again.
    assertTrue(VoucherValidator.checkClockTampering(activity, "vv-later"));
    assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
  }

  @Test
  public void anUnknownVoucherIsNotFlagged() {
    // A voucher id that was never stored gives false rather than an error or a dialog.
    assertFalse(VoucherValidator.checkClockTampering(activity, "vv-unknown"));
  }
}
