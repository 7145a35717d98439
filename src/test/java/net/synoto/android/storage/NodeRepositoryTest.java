/*
 * Tests the NodeRepository returned by getInstance against its store, with Robolectric providing
 * the Android runtime. Each test builds bare Ticket objects with node, passes them to one
 * repository call, then checks two things: what the repository answers and what a newly built
 * VoucherNodeCache reads back. Nodes stored by one test could still be found in the next, so the
 * @Before method empties the store first. Each test also keeps to its own id prefix.
 */
package net.synoto.android.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import net.synoto.android.core.ConfigManager;
import net.synoto.android.core.NodeRepository;
import net.synoto.android.render.TicketStatus.ExpiryState;
import net.synoto.android.util.DateUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NodeRepositoryTest {
  private final NodeRepository repository = NodeRepository.getInstance();

  @Before
  public void emptyStore() {
    // Runs before every test because the repository is not built fresh per test. Nodes stored
    // earlier would otherwise still be found by lookups that expect null or an empty list.
    repository.clearRealm();
  }

  /**
   * Sets only the id, parent id and node type, so every other field keeps the Ticket default and
   * each test adds just what it checks.
   */
  static Ticket node(String id, String parentId, String type) {
    Ticket t = new Ticket();
    t.setId(id);
    t.setParentId(parentId);
    t.setNodeType(type);
    return t;
  }

  /**
   * Keeps the list order, so assertions on the result also check the order in which the repository
   * returned the nodes.
   */
  private static ArrayList<String> ids(List<Ticket> nodes) {
    ArrayList<String> ids = new ArrayList<>();
    for (Ticket t : nodes) {
      ids.add(t.getId());
    }
    return ids;
  }

  @Test
  public void vouchersAreKeptOfflineUnderTheRootWithTheirPasses() {
    // The root has an empty parent id and plain type Node. The assertions below expect vouchers
    // and their passes to get its id, pv-root, as their group id.
    Ticket root = node("pv-root", "", "Node");
    // Starts under the parent "elsewhere". The test expects processVouchers to reset the parent id
    // to empty and set the group to the root.
    Ticket active = node("pv-active", "elsewhere", "Node.Voucher");
    // An expiry one day ahead should give ACTIVE. Expiry one millisecond in the past (pv-expired)
    // should give EXPIRED, and no expiry at all (pv-available) AVAILABLE.
    active.setExpiry(DateUtils.addDays(new Date(), 1));
    Ticket expired = node("pv-expired", "", "Node.Voucher");
    expired.setExpiry(new Date(System.currentTimeMillis() - 1));
    Ticket available = node("pv-available", "", "Node.Voucher");
    // A plain Node whose parent and only tag both name the active voucher. It is expected to be
    // kept and grouped under the root like the voucher.
    Ticket pass = node("pv-pass", "pv-active", "Node");
    pass.setTags(Arrays.asList("pv-active"));
    // A plain child of the root that is neither a voucher nor tagged with one. The test expects it
    // not to be stored, so findNodeById gives null.
    Ticket other = node("pv-other", "pv-root", "Node");

    repository.processVouchers(
        new ArrayList<>(Arrays.asList(root, active, expired, available, pass, other)), true);

    assertEquals(ExpiryState.ACTIVE, active.getExpiryState());
    assertEquals(ExpiryState.EXPIRED, expired.getExpiryState());
    assertEquals(ExpiryState.AVAILABLE, available.getExpiryState());
    assertEquals("", active.getParentId());
    assertEquals("pv-root", active.getGroupId());
    assertTrue(active.isVoucher());
    assertEquals("pv-root", pass.getGroupId());
    // The id is passed upper-cased and still finds the pass, so ids are expected to match ignoring
    // case. The second argument is the pass's parent id.
    assertEquals(pass, repository.findNode("PV-PASS", "pv-active"));
    assertNull(repository.findNodeById("pv-other"));
    // Vouchers come back in input order, with the root, the pass and the other node left out.
    assertEquals(Arrays.asList("pv-active", "pv-expired", "pv-available"),
        ids(repository.getVouchers()));
    // Only the ACTIVE voucher's id is in this entry; neither the EXPIRED nor the AVAILABLE one
    // appears.
    assertEquals("pv-active",
        repository.getUnexpiredVoucherIds().get("unexpiredvoucherids"));
    // Reading through a new VoucherNodeCache shows that the computed state reached storage and was
    // not only set on the in-memory object.
    assertEquals(ExpiryState.ACTIVE,
        new VoucherNodeCache().findNodeById("pv-active").getExpiryState());
  }

  @Test
  public void everyTicketFieldComesBackFromTheStore() {
    // Every setter gets a non-default value, so any field the store drops or alters shows up in
    // the JSON comparison below.
    Ticket t = node("rt-node", "rt-parent", "Node.Orderable");
    t.setGroupId("rt-group");
    t.setTitle("Title");
    t.setSubtitle("Subtitle");
    t.setDescription("Description");
    t.setLink("internal://back");
    t.setKind("leaf");
    t.setValue("value");
    t.setActions("Logout");
    t.setPrice(4.5);
    t.setTokenizationData("{\"k\":\"v\"}");
    t.setSandbox(true);
    t.setToggleValue(1);
    t.setOnImageUrl("http://on");
    t.setOffImageUrl("http://off");
    t.setVoucher(true);
    // Fixed millisecond dates rather than now, so both serialized forms compare exactly.
    t.setExpiry(new Date(5000));
    t.setExpiryState(ExpiryState.ACTIVE);
    t.setExpiredAt(new Date(6000));
    t.setLastViewDate(new Date(7000));
    t.setTampered(true);
    t.setExpiryRounded(true);
    t.setFlashPassCode("AB");
    t.setFlashPassStyle("style");
    t.setFlashPassSize(40);
    t.setTags(Arrays.asList("one", "two"));
    CellProperty property = new CellProperty();
    // The name is mixed case here and looked up in lower case below, so getProperty is expected to
    // match names ignoring case.
    property.setName("Style.Cell.TextAlign");
    property.setValue("center");
    t.setCellProperties(Arrays.asList(property));
    // The child travels inside the compared object, so children must come back from the store as
    // well.
    t.setChildren(Arrays.asList(node("rt-child", "rt-node", "Node")));

    repository.storeNode(t, true);

    Ticket loaded = new VoucherNodeCache().findNodeById("rt-node");
    // Comparing Gson output checks every serialized field at once, including tags, cell properties
    // and children, without relying on an equals method in Ticket.
    assertEquals(new Gson().toJson(t), new Gson().toJson(loaded));
    assertEquals("center", loaded.getProperty("style.cell.textalign"));
  }

  @Test
  public void anUpsertMovesTheNodeToTheEnd() {
    // All three calls pass false, and the last assertion expects VoucherNodeCache to see none of
    // them. Calls elsewhere that pass true are readable there.
    repository.storeNode(node("up-a", "up", "Node"), false);
    repository.storeNode(node("up-b", "up", "Node"), false);
    // The same id as up-a apart from case. It is expected to replace up-a rather than be added, to
    // go after up-b and to keep the new casing.
    repository.storeNode(node("UP-A", "up", "Node"), false);

    assertEquals(Arrays.asList("up-b", "UP-A"), ids(repository.getChildren("up")));
    assertTrue(new VoucherNodeCache().getChildren("up").isEmpty());
  }

  @Test
  public void removeNodesDropsTheStaleSubtreeFirst() {
    repository.removeNodes(new ArrayList<>(Arrays.asList(
        node("rn-root", "", "Node"), node("rn-old", "rn-root", "Node"))), true);

    // Same root again: rn-old is absent from this list and is expected to be gone, leaving only
    // the new children in list order.
    repository.removeNodes(new ArrayList<>(Arrays.asList(
        node("rn-root", "", "Node"), node("rn-new", "rn-root", "Node"),
        node("rn-more", "rn-root", "Node.QueryResult.FurtherResultsAvailable"))), true);

    assertEquals(Arrays.asList("rn-new", "rn-more"), ids(repository.getChildren("rn-root")));
    assertEquals(Arrays.asList("rn-new", "rn-more"),
        ids(new VoucherNodeCache().getChildren("rn-root")));
    assertTrue(repository.hasChildren("rn-root"));

    repository.removeNode("rn-new");
    assertFalse(repository.hasChildren("rn-root"));
  }

  @Test
  public void expiringRootExpiresTheBrandContentNode() {
    // The brand content node's id comes from configuration, so a node is stored under whatever id
    // is configured.
    String brand = ConfigManager.getInstance().getValue("BrandContent");
    repository.storeNode(node(brand, "", "Node"), false);

    // Both "ROOT" and the empty id are passed; either way the configured brand node is expected to
    // end up expired.
    repository.expireNode("ROOT");
    repository.expireNode("");

    Date expiredAt = new VoucherNodeCache().findNodeById(brand).getExpiredAt();
    // The expected expiredAt is one day back: 24 × 60 × 60 × 1000 = 86,400,000 ms before now,
    // allowing 5,000 ms for the test's own run time.
    long dayAgo = System.currentTimeMillis() - 24L * 60 * 60 * 1000;
    assertTrue(Math.abs(expiredAt.getTime() - dayAgo) < 5000);
  }

  @Test
  public void removeVouchersAndClearRealmEmptyTheStore() {
    Ticket voucher = node("rv-voucher", "", "Node.Voucher");
    repository.processVouchers(new ArrayList<>(Arrays.asList(node("rv-root", "", "Node"),
        voucher)), true);

    repository.removeVouchers();

    assertNull(repository.findNode("rv-voucher", ""));
    assertTrue(repository.getVouchers().isEmpty());

    // Stored with true, so the node is readable through VoucherNodeCache before clearRealm. The
    // null afterwards then shows that the clear reached storage.
    repository.storeNode(node("cr-node", "", "Node"), true);
    repository.clearRealm();
    assertNull(new VoucherNodeCache().findNodeById("cr-node"));
  }
}
