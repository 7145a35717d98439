/*
 * Counts quantities per node id, in the order the ids were first added. getQuantity sums them on
 * each call, and addToQuantity adds to any count already held for the same id.
 */
package net.synoto.android.storage;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A basket entry for one orderable page (its id is the page's node id): how many of each of the
 * page's nodes were added.
 */
public class TicketItem {
  private String id = "";
  private final Map<String, Integer> quantities = new LinkedHashMap<>();

  public TicketItem(String id) {
    this.id = id;
  }

  public String getId() {
    return id;
  }

  public int getQuantity() {
    int total = 0;
    for (int q : quantities.values()) {
      total += q;
    }
    return total;
  }

  public void addToQuantity(Ticket node, int quantity) {
    Integer current = quantities.get(node.getId());
    // A first add starts from 0. A negative quantity lowers the count, and an entry that reaches
    // zero stays in the map, adding 0 to the total.
    quantities.put(node.getId(), (current == null ? 0 : current) + quantity);
  }

  /** Drops the node from the basket and returns what the basket still holds. */
  public int removeNode(String nodeId) {
    quantities.remove(nodeId);
    return getQuantity();
  }
}
