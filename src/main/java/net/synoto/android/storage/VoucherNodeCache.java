package net.synoto.android.storage;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import io.realm.Realm;
import io.realm.RealmAsyncTask;
import io.realm.RealmConfiguration;
import io.realm.RealmList;
import io.realm.RealmQuery;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.synoto.android.app.AppContext;
import net.synoto.android.app.ConfigManager;
import net.synoto.android.render.TicketStatus;
import net.synoto.android.util.DateUtils;
import net.synoto.android.util.EventLogger;
import net.synoto.android.util.NodeUtils;

/**
 * Keeps an in-memory list of Ticket nodes alongside the Realm store. Lookups match t() without
 * regard to case. A lookup on an empty list reloads the list from Realm first.
 */
public class VoucherNodeCache {
  private ArrayList<Ticket> nodes = new ArrayList<>();
  private RealmAsyncTask asyncTask = null;

  public VoucherNodeCache() {
    this(AppContext.b());
  }

  public VoucherNodeCache(Context appcontext) {
    initRealm(appcontext);
  }

  /**
   * Builds a Ticket from a stored record. It recurses through w0(), so the whole stored subtree is
   * converted. Cells, children and tags are set only when non-empty, so empty ones leave the
   * Ticket's own defaults.
   */
  private Ticket toNode(NodeRecord node) {
    Ticket ticket = new Ticket();
    ticket.p(node.F0());
    ticket.K(node.j1());
    ticket.a(node.g1());
    ticket.e(node.m1());
    ticket.M(node.o1());
    ticket.w(node.R0());
    // Z0() is copied only when it is non-empty.
    if (!node.Z0().isEmpty()) {
      ticket.E(node.Z0());
    }
    ticket.N(node.p1());
    ticket.f(node.p0());
    ticket.P(node.r1());
    ticket.e(node.q0());
    ticket.g(node.r0());
    ticket.b(node.v0());
    ticket.l(node.z0());
    ticket.o(node.C0());
    ticket.b(node.t1());
    ticket.t(node.N0());
    ticket.C(node.X0());
    ticket.L(node.l1());
    ticket.o(node.C0());
    ticket.G(node.b1());
    ticket.h(node.t0());
    ticket.i(node.u0());
    ticket.Q(node.s1());
    ticket.I(node.d1());
    ticket.h(node.q1());
    ticket.F(node.a1());
    ticket.c(node.D0());
    ticket.s(node.L0());
    ticket.b(node.K0());
    ticket.m(node.A0());
    ticket.a(node.E0());
    ticket.d(node.I0());
    ticket.c(node.u1());
    ticket.y(node.T0());
    ticket.A(node.V0());
    ticket.f(node.h1());
    ticket.d(node.e1());
    ticket.e(node.f1());
    ticket.r(node.H0());
    ticket.x(node.S0());
    ticket.k(node.y0());
    ticket.u(node.O0());
    ticket.a(node.G0());
    ticket.j(node.x0());
    ticket.H(node.c1());
    ticket.v(node.Q0());
    ticket.n(node.B0());
    ticket.c(node.n1());
    ticket.D(node.Y0());
    ticket.e(node.w1());
    ticket.z(node.U0());
    ticket.B(node.W0());
    ticket.J(node.i1());
    ticket.c(node.M0());
    ticket.d(node.v1());
    ticket.a(node.J0());
    ticket.b(node.P0());

    List<CellProperty> cells = new ArrayList<>();
    RealmList<NodeChildRecord> childrecord = node.k1();
    if (childrecord.size() > 0) {
      for (int i = 0; i < childrecord.size(); i++) {
        NodeChildRecord c = childrecord.get(i);

        CellProperty p = new CellProperty();
        p.a(c.p0());
        p.b(c.q0());
        p.c(c.r0());
        cells.add(p);
      }
      ticket.c(cells);
    }

    List<Ticket> children = new ArrayList<>();
    RealmList<NodeRecord> records = node.w0();
    if (records.size() > 0) {
      for (int i = 0; i < records.size(); i++) {
        children.add(toNode(records.get(i)));
      }
      ticket.b(children);
    }

    List<String> myTags = new ArrayList<>();
    RealmList<NodeTagRecord> myTagRecords = node.s0();
    if (myTagRecords.size() > 0) {
      for (int i = 0; i < myTagRecords.size(); i++) {
        myTags.add(myTagRecords.get(i).p0());
      }
      ticket.a(myTags);
    }
    return ticket;
  }

  /**
   * Realm.init has to run before any Realm instance is obtained. Both constructors call this, so
   * every instance sets it up again.
   */
  private void initRealm(Context context) {
    Realm.init(context);
    RealmConfiguration realmConfiguration =
        new RealmConfiguration.Builder().b().build();
    Realm.c(realmConfiguration);
  }

  private void logNodes(ArrayList<Ticket> nodes, String msg) {
    String message = "";
    for (Ticket t : nodes) {
      message += "ID: " +
          t.t() +
          "  Type: " +
          t.f0() +
          "  Voucher: " +
          t.m0() +
          "  Status: " +
          t.k0() +
          "  Expiry: " +
          t.r() +
          "\n";
    }
    k.a.a_2.c(msg + "ArrayListInformaiton \n" + message);
  }

  /**
   * Removes the first cached node whose t() matches case-insensitively, then appends the new one.
   * A replaced node therefore moves to the end of the list.
   */
  private void upsertNode(Ticket node) {
    String id = node.t();

    for (Ticket t : nodes) {
      if (t.t().equalsIgnoreCase(id)) {
        nodes.remove(t);
        // Leaving right after the remove is required. Continuing the for-each after a remove would
        // throw ConcurrentModificationException.
        break;
      }
    }
    nodes.add(node);
  }

  /**
   * Inverse of toNode. Cells and tags are attached only when the lists are non-empty.
   */
  private NodeRecord toRecord(Ticket n) {
    NodeRecord myRecord = new NodeRecord();
    myRecord.a0(n.t());
    myRecord.u0(n.Y());
    myRecord.b(n.V());
    myRecord.h(n.c0());
    myRecord.w0(n.e0());
    myRecord.g0(n.G());
    myRecord.o0(n.O());
    myRecord.x0(n.f0());
    myRecord.P(n.e());
    myRecord.y0(n.i0());
    myRecord.Q(n.d());
    myRecord.R(n.f());
    myRecord.e(n.j());
    myRecord.W(n.n());
    myRecord.Z(n.q());
    myRecord.g(n.m0());
    myRecord.d0(n.C());
    myRecord.m0(n.M());
    myRecord.v0(n.b0());
    myRecord.Z(n.q());
    myRecord.q0(n.Q());
    myRecord.S(n.h());
    myRecord.T(n.i());
    myRecord.z0(n.j0());
    myRecord.s0(n.S());
    myRecord.o(n.h0());
    myRecord.p0(n.P());
    myRecord.f(n.r());
    myRecord.c0(n.A());
    myRecord.j(n.z());
    myRecord.X(n.o());
    myRecord.f(n.s());
    myRecord.g(n.x());
    myRecord.h(n.n0());
    myRecord.i0(n.I());
    myRecord.k0(n.K());
    myRecord.n(n.W());
    myRecord.l(n.T());
    myRecord.m(n.U());
    myRecord.b0(n.w());
    myRecord.h0(n.H());
    myRecord.V(n.m());
    myRecord.e0(n.D());
    myRecord.i(n.u());
    myRecord.U(n.l());
    myRecord.r0(n.R());
    myRecord.f0(n.F());

    myRecord.Y(n.p());
    myRecord.f(n.d0());
    myRecord.n0(n.N());
    myRecord.j(n.p0());

    myRecord.j0(n.J());
    myRecord.l0(n.L());
    myRecord.t0(n.X());
    myRecord.k(n.B());
    myRecord.i(n.o0());
    myRecord.d(n.y());
    myRecord.e(n.E());

    RealmList<NodeChildRecord> recordList = new RealmList<>();
    List<CellProperty> cells = n.a0();
    if (cells.size() > 0) {
      for (int i = 0; i < cells.size(); i++) {
        NodeChildRecord c = new NodeChildRecord();
        CellProperty p = cells.get(i);
        c.P(p.a());
        c.Q(p.b());
        c.R(p.c());
        recordList.add(c);
      }
      myRecord.e(recordList);
    }

    List<String> tags = n.g();
    RealmList<NodeTagRecord> tagRecords = new RealmList<>();
    if (tags.size() > 0) {
      for (int i = 0; i < tags.size(); i++) {
        NodeTagRecord c = new NodeTagRecord();
        c.P(tags.get(i));
        tagRecords.add(c);
      }
      myRecord.d(tagRecords);
    }

    return myRecord;
  }

  /**
   * Does nothing for an empty list. The transaction is stored in asyncTask so that
   * cancelPendingSave can cancel it. Only the most recently started task is kept.
   */
  private void deleteFromRealm(ArrayList<Ticket> tickets) {
    final ArrayList<NodeRecord> nodes = new ArrayList<>();

    for (Ticket node : tickets) {
      nodes.add(toRecord(node));
    }
    if (nodes.size() == 0) {
      return;
    }
    Realm realm = Realm.getDefaultInstance();
    try {
      asyncTask =
          realm.executeTransactionAsync(
              new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                  // Deletes every record whose ID field equals the ticket's t().
                  for (final Ticket t : tickets) {
                    RealmQuery query = realm.where(
                        NodeRecord.class);
                    query.a("ID", t.t());
                    query.a().f();
                  }
                }
              },
              new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                  k.a.a_2.c("Successfully deleted from DB");
                }
              },
              new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                  if (error != null && error.getMessage() != null) {
                    k.a.a_2.c("Error in db: %s", error.getMessage());
                  }
                }
              });
    } catch (Exception e) {
      k.a.a_2.b("Exception writing to the Realm database %s", e.getLocalizedMessage());
    } finally {
      realm.close();
    }
  }

  /**
   * A null root is a no-op. The nodes removed are those that findChildren matches, and the root
   * itself is not among them unless findChildren matches it.
   */
  private void removeSubtree(Ticket toRemove, boolean removeFromDatabase) {
    if (toRemove == null) {
      return;
    }
    ArrayList<Ticket> nodes = findChildren(toRemove.t());
    for (Ticket n : nodes) {
      this.nodes.remove(n);
    }
    if (removeFromDatabase) {
      deleteFromRealm(nodes);
    }
  }

  /**
   * Asynchronous write that shares asyncTask with deleteFromRealm. Does nothing for an empty list.
   */
  private void saveToRealm(ArrayList<Ticket> nodes) {
    final ArrayList<NodeRecord> records = new ArrayList<>();

    for (Ticket node : nodes) {
      records.add(toRecord(node));
    }
    if (records.size() == 0) {
      return;
    }
    Realm realm = Realm.getDefaultInstance();
    try {
      asyncTask =
          realm.executeTransactionAsync(
              new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                  realm.a(records);
                }
              },
              new Realm.Transaction.OnSuccess() {
                @Override
                public void onSuccess() {
                  k.a.a_2.c("Successfully Added to DB");
                }
              },
              new Realm.Transaction.OnError() {
                @Override
                public void onError(Throwable error) {
                  if (error != null && error.getMessage() != null) {
                    k.a.a_2.c("Error in db: %s", error.getMessage());
                  }
                }
              });
    } catch (Exception e) {
      k.a.a_2.b("Exception writing to the Realm database %s", e.getLocalizedMessage());
    } finally {
      realm.close();
    }
  }

  /**
   * Unlike saveToRealm, this runs on the calling thread and sets no asyncTask.
   */
  private void insertToRealm(ArrayList<Ticket> nodes) {
    Realm realm = Realm.getDefaultInstance();
    ArrayList<NodeRecord> records = new ArrayList<>();

    for (Ticket node : nodes) {
      records.add(toRecord(node));
    }
    if (records.size() > 0) {
      realm.a();
      try {
        realm.a(records);
      } catch (Exception e) {
        k.a.a_2.b("Exception writing to the Realm database - %s", e.getLocalizedMessage());
        realm.b();
      }
      realm.e();
    }
  }

  /**
   * Matches direct children through O() and any further node for which NodeUtils.a accepts the
   * parent ID.
   */
  private ArrayList<Ticket> findChildren(String parentID) {
    if (nodes.isEmpty()) {
      k.a.a_2.c("Getting children in tree");
      refreshCache();
    }
    ArrayList<Ticket> matching = new ArrayList<>();

    for (Ticket n : nodes) {
      if (n.O().equalsIgnoreCase(parentID)
          || NodeUtils.a(n, parentID)) {
        matching.add(n);
      }
    }
    return matching;
  }

  /**
   * Reads every stored record and builds new Ticket objects on each call. The results are separate
   * instances from those held in nodes.
   */
  private ArrayList<Ticket> loadOffline() {
    k.a.a_2.c("Getting data Offline");
    ArrayList<Ticket> models = new ArrayList<>();
    Realm realm = Realm.getDefaultInstance();
    RealmQuery query =
        realm.where(NodeRecord.class);
    for (Iterator iterator = query.a().iterator(); iterator.hasNext(); ) {
      NodeRecord n = (NodeRecord) iterator.next();
      models.add(toNode(n));
    }
    return models;
  }

  /**
   * Asynchronous and not stored in asyncTask. Errors are logged together with the node ID.
   */
  private void deleteNodeFromRealm(final String nodeID) {
    Realm realm = null;
    try {
      realm = Realm.getDefaultInstance();
      realm.executeTransactionAsync(new Realm.Transaction() {
        @Override
        public void execute(Realm realm) {
          final RealmQuery nodes =
              realm.where(
                  NodeRecord.class);
          nodes.a("ID", nodeID);
          nodes.a().f();
        }
      }, new Realm.Transaction.OnSuccess() {
        @Override
        public void onSuccess() {
        }
      }, new Realm.Transaction.OnError() {
        @Override
        public void onError(Throwable error) {
          if (error != null && error.getMessage() != null) {
            k.a.a_2.c("Node: " + nodeID + error.getMessage());
          }
        }
      });
    } catch (Exception e) {
      k.a.a_2.b("Exception deleting node from realm database: %s", e.getLocalizedMessage());

    } finally {
      if (realm != null) {
        realm.close();
      }
    }
  }

  /**
   * The cache is replaced only when Realm returned data. With an empty store the list stays empty,
   * so every later lookup reads Realm again.
   */
  private void refreshCache() {
    ArrayList<Ticket> data = loadOffline();
    if (data.size() > 0) {
      nodes.clear();
      nodes.addAll(data);
    }
  }

  /**
   * Both IDs are compared case-insensitively. Returns null when nothing matches.
   */
  public Ticket findNode(String nodeID, String parentID) {
    Ticket toBeReturned = null;
    if (nodes.isEmpty()) {
      refreshCache();
    }
    for (Ticket n : nodes) {
      if (n.t().equalsIgnoreCase(nodeID)
          && n.O().equalsIgnoreCase(parentID)) {
        toBeReturned = n;
        break;
      }
    }
    return toBeReturned;
  }

  /**
   * Returns the first node with an empty O(), otherwise the first node. An empty list throws
   * NoSuchElementException.
   */
  public Ticket pickRootNode(ArrayList<Ticket> newNodes) {
    for (Ticket node : newNodes) {
      if (node.O().isEmpty()) {
        return node;
      }
    }
    return newNodes.iterator().next();
  }

  /**
   * Asynchronous with no error callback, so a failure is not logged. The cache is left as it is.
   */
  public void clearRealm() {
    Realm realm = Realm.getDefaultInstance();
    try {
      realm.executeTransactionAsync(new Realm.Transaction() {
        @Override
        public void execute(Realm realm) {
          realm.f();
        }
      }, new Realm.Transaction.OnSuccess() {
        @Override
        public void onSuccess() {
          k.a.a_2.c("Database is empty");
          k.a.a_2.c("Successfully Deleted all entries in DB");
        }
      });
    } finally {
      realm.close();
    }
  }

  /**
   * An empty or unmatched ID does nothing. "root" in any case is replaced by the configured
   * BrandContent value before the lookup.
   */
  public void expireNode(String nodeID) {
    Ticket currentnode = null;

    if (!nodeID.isEmpty()
        && nodeID.equalsIgnoreCase("root")) {
      nodeID = ConfigManager.a().d("BrandContent");
      currentnode = findNodeById(nodeID);
    } else if (!nodeID.isEmpty()) {
      currentnode = findNodeById(nodeID);
    }

    if (currentnode != null) {
      currentnode.b(DateUtils.a(new Date(), -1L));
      // Passing true makes storeNode write the change to Realm as well as the cache.
      storeNode(currentnode, true);
    }
  }

  /**
   * Each "Node.Voucher" node is attached under the chosen root and loses its existing children. It
   * then gets an expiry state from r(). Any new node whose g() contains the voucher's t() is also
   * pointed at the root. With definitlySave true the write is synchronous, otherwise asynchronous.
   */
  public void processVouchers(ArrayList<Ticket> newNodes, boolean definitlySave) {
    Ticket rootnode = pickRootNode(newNodes);
    if (rootnode != null
        && rootnode.l0()
        && rootnode.d("Ticket.OtherVouchersAvailable")) {
      String otherVouchers = rootnode.b("Ticket.OtherVouchersAvailable");
      otherVouchers.equalsIgnoreCase("1");
    }
    ArrayList<Ticket> allNodes = new ArrayList<>();
    if (rootnode != null) {
      for (Ticket n : newNodes) {
        if (n.f0().equalsIgnoreCase("Node.Voucher")) {
          // Move the voucher under the root node and drop its cached children
          n.E("");
          n.a(rootnode.t());
          n.b(true);
          // Children are fetched from the cache before this voucher is upserted. They are removed
          // both from the cache and from Realm.
          ArrayList<Ticket> children = getChildren(n.t());
          for (Ticket child : children) {
            removeNode(child.t());
            deleteNodeFromRealm(child.t());
          }
          TicketStatus.ExpiryState expiryState;
          Date expiry = n.r();
          // An expiry equal to new Date(0L) means AVAILABLE. Otherwise the expiry is compared with
          // DateUtils.b() using the strict after(), so an expiry exactly equal to that value is
          // EXPIRED.
          if (expiry.equals(new Date(0L))) {
            expiryState = TicketStatus.ExpiryState.AVAILABLE;
          } else {
            if (expiry.after(DateUtils.b())) {
              expiryState = TicketStatus.ExpiryState.ACTIVE;
            } else {
              expiryState = TicketStatus.ExpiryState.EXPIRED;
            }
          }
          n.a(expiryState);
          allNodes.add(n);
          upsertNode(n);
          // A node tagged by several vouchers is added to allNodes once per voucher. upsertNode
          // still keeps a single copy in the cache.
          for (Ticket checkTag : newNodes) {
            if (checkTag.g()
                .contains(n.t())) {
              checkTag.a(rootnode.t());
              allNodes.add(checkTag);
              upsertNode(checkTag);
            }
          }
        }
      }
    }
    String voucherDetails = EventLogger.a();
    if (!voucherDetails.isEmpty()) {
      // Toast.makeText needs a thread with a Looper, so this method has to be called from such a
      // thread.
      Toast.makeText(AppContext.b(), voucherDetails, Toast.LENGTH_LONG).show();
    }
    if (allNodes.size() > 0) {
      if (definitlySave) {
        insertToRealm(allNodes);
      } else {
        saveToRealm(allNodes);
      }
    }
  }

  /**
   * Nothing is written to Realm unless definitelySave is true. Writing uses the asynchronous
   * saveToRealm path.
   */
  public void storeNode(Ticket node, boolean definitelySave) {

    if (node != null) {
      upsertNode(node);
    }
    ArrayList<Ticket> newNodes = new ArrayList<>();
    newNodes.add(node);
    if (definitelySave) {
      saveToRealm(newNodes);
    }
  }

  public ArrayList<Ticket> getChildren(String parentID) {
    if (nodes.isEmpty()) {
      k.a.a_2.c("Getting children");
      refreshCache();
    }
    ArrayList<Ticket> children = new ArrayList<>();
    for (Ticket n : nodes) {
      if (n.O().equalsIgnoreCase(parentID)) {
        children.add(n);
      }
    }
    return children;
  }

  public void removeVouchers() {
    ArrayList<Ticket> vouchers = getVouchers();
    for (Ticket v : vouchers) {
      nodes.remove(v);
      deleteNodeFromRealm(v.t());
    }
  }

  /**
   * The old subtree under the root chosen by NodeUtils.a is dropped before the new nodes are
   * upserted. Stale children are therefore cleared first. An empty list only logs.
   */
  public void removeNodes(ArrayList<Ticket> newNodes, boolean saveToDisk) {
    if (!newNodes.isEmpty()) {
      Ticket rootNode = NodeUtils.a(newNodes);

      removeSubtree(rootNode, saveToDisk);
      for (Ticket n : newNodes) {
        upsertNode(n);
      }
      if (saveToDisk) saveToRealm(newNodes);
    } else
      k.a.a_2.b(
          " We're trying to wipe the node list. Probably a bad idea.");
  }

  public int size() {
    return nodes.size();
  }

  public Ticket findNodeById(String nodeID) {
    Ticket toBeReturned = null;
    if (nodes.isEmpty()) {
      refreshCache();
    }
    for (Ticket n : nodes) {
      if (n.t().equalsIgnoreCase(nodeID)) {
        toBeReturned = n;
        break;
      }
    }
    return toBeReturned;
  }

  /**
   * Collects IDs whose r() is null or not after DateUtils.b(), joined with ", " under a single
   * key. For example, IDs A and B give "A, B".
   */
  public Map<String, String> getUnexpiredVoucherIds() {
    ArrayList<Ticket> vouchers = getVouchers();
    List<String> expired = new ArrayList<>();
    for (Ticket v : vouchers) {
      if (v.r() == null || !v.r().after(DateUtils.b())) {
        expired.add(v.t());
      }
    }
    Map<String, String> unexpiredvoucherids = new HashMap<>();
    unexpiredvoucherids.put("unexpiredvoucherids", TextUtils.join(", ", expired));
    return unexpiredvoucherids;
  }

  /**
   * Children whose f0() is "Node.QueryResult.FurtherResultsAvailable" do not count.
   */
  public boolean hasChildren(String parentID) {
    if (nodes.isEmpty()) {
      k.a.a_2.c("has children");
      refreshCache();
    }
    for (Ticket n : nodes) {
      if (n.O().equalsIgnoreCase(parentID)
          && !n.f0().equalsIgnoreCase("Node.QueryResult.FurtherResultsAvailable")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Always reads from Realm rather than from the cache.
   */
  public ArrayList<Ticket> getVouchers() {
    ArrayList<Ticket> vouchers = new ArrayList<>();
    ArrayList<Ticket> nodesOffline = loadOffline();

    for (Ticket n : nodesOffline) {
      if (n.m0() || n.f0().equalsIgnoreCase("Node.Voucher")) {
        vouchers.add(n);
      }
    }
    logNodes(vouchers, "getVouchers-3\n");
    return vouchers;
  }

  public void removeNode(String nodeID) {

    Ticket n = findNodeById(nodeID);
    if (n != null) {
      nodes.remove(n);
    }
  }

  /**
   * Only the task last started by saveToRealm or deleteFromRealm can be cancelled here. Tasks
   * started by deleteNodeFromRealm and clearRealm are not tracked.
   */
  public void cancelPendingSave() {
    if (asyncTask != null && !asyncTask.isCancelled()) {
      asyncTask.cancel();
    }
  }
}
