/*
 * Lists the stored vouchers in place of BrandContent's page. currentNodeId stays empty, so the
 * next loadNode records no history, and back from that page closes the activity.
 */
package net.synoto.android.render;

import net.synoto.android.core.NodeRepository;

/** The user's tickets: the stored vouchers as cells. A voucher opens like any node. */
public class TicketMainActivity extends BrowserActivity {
  @Override
  protected void showFirstPage() {
    showCells(NodeRepository.getInstance().getVouchers(), "");
  }
}
