/*
 * Compares group ids without regard to case; a null parentId gives false.
 */
package net.synoto.android.util;

import net.synoto.android.storage.Ticket;

public class NodeUtils {
  /** True when the node was attached to the group of parentId (see processVouchers). */
  public static boolean isInGroup(Ticket node, String parentId) {
    return node.getGroupId().equalsIgnoreCase(parentId);
  }
}
