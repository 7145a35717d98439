/*
 * Holds Ticket trees in an in-memory list that mirrors NodeRecord objects in the default Realm,
 * converting each way with toNode and toRecord, which both recurse through children. The public
 * lookups, and the private findChildren, call refreshCache when the list is empty, so the first
 * query after construction loads every stored record. Changes go into the list through upsertNode
 * and reach Realm through saveToRealm (asynchronous) or insertToRealm (synchronous), and deletions
 * through deleteFromRealm or deleteNodeFromRealm. Both constructors call initRealm, so a default
 * Realm configuration exists before any instance method opens Realm. getVouchers is the one lookup
 * that reads Realm directly and ignores the list.
 */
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

import net.synoto.android.core.AppContext;
import net.synoto.android.core.ConfigManager;
import net.synoto.android.render.TicketStatus;
import net.synoto.android.util.DateUtils;
import net.synoto.android.util.EventLogger;
import net.synoto.android.util.NodeUtils;

/**
 * Keeps an in-memory list of Ticket nodes alongside the Realm store. Lookups match getId() without
 * regard to case. A lookup on an empty list reloads the list from Realm first.
 */
public class VoucherNodeCache {
  /**
   * Shared working list in insertion order; upsertNode moves a replaced node to the end. It is
   * filled from Realm only when found empty.
   */
  private ArrayList<Ticket> nodes = new ArrayList<>();
  /**
   * Holds only the task from the latest saveToRealm or deleteFromRealm call. deleteNodeFromRealm
   * and clearRealm do not store theirs, so cancelPendingSave cannot reach them.
   */
  private RealmAsyncTask asyncTask = null;

  /**
   * Uses the application-wide context from AppContext.
   */
  public VoucherNodeCache() {
    this(AppContext.getContext());
  }

  /**
   * Initialises Realm on each construction; the list stays empty until the first lookup or store.
   */
  public VoucherNodeCache(Context appcontext) {
    initRealm(appcontext);
  }

  /**
   * Builds a Ticket from a stored record. It recurses through getChildren(), so the whole stored subtree is
   * converted. Cells, children and tags are set only when non-empty, so empty ones leave the
   * Ticket's own defaults.
   */
  private Ticket toNode(NodeRecord node) {
    Ticket ticket = new Ticket();
    ticket.setId(node.getId());
    // The parent id is copied only when it is non-empty.
    if (!node.getParentId().isEmpty()) {
      ticket.setParentId(node.getParentId());
    }
    // Unlike the parent id, these scalar fields are copied as they are, even when empty.
    ticket.setGroupId(node.getGroupId());
    ticket.setNodeType(node.getNodeType());
    ticket.setTitle(node.getTitle());
    ticket.setSubtitle(node.getSubtitle());
    ticket.setDescription(node.getDescription());
    ticket.setLink(node.getLink());
    ticket.setKind(node.getKind());
    ticket.setValue(node.getValue());
    ticket.setActions(node.getActions());
    ticket.setPrice(node.getPrice());
    ticket.setTokenizationData(node.getTokenizationData());
    ticket.setSandbox(node.isSandbox());
    ticket.setToggleValue(node.getToggleValue());
    ticket.setOnImageUrl(node.getOnImageUrl());
    ticket.setOffImageUrl(node.getOffImageUrl());
    ticket.setVoucher(node.isVoucher());
    ticket.setExpiry(node.getExpiry());
    ticket.setExpiryState(node.getExpiryState());
    ticket.setExpiredAt(node.getExpiredAt());
    ticket.setLastViewDate(node.getLastViewDate());
    ticket.setTampered(node.isTampered());
    ticket.setExpiryRounded(node.isExpiryRounded());
    ticket.setFlashPassCode(node.getFlashPassCode());
    ticket.setFlashPassStyle(node.getFlashPassStyle());
    ticket.setFlashPassSize(node.getFlashPassSize());

    List<CellProperty> cells = new ArrayList<>();
    RealmList<NodeChildRecord> childrecord = node.getCells();
    if (childrecord.size() > 0) {
      for (int i = 0; i < childrecord.size(); i++) {
        NodeChildRecord c = childrecord.get(i);

        CellProperty p = new CellProperty();
        p.setName(c.getName());
        p.setValue(c.getValue());
        cells.add(p);
      }
      ticket.setCellProperties(cells);
    }

    List<Ticket> children = new ArrayList<>();
    RealmList<NodeRecord> records = node.getChildren();
    if (records.size() > 0) {
      for (int i = 0; i < records.size(); i++) {
        // Each child record becomes a full Ticket subtree, so the recursion depth equals the
        // stored tree depth.
        children.add(toNode(records.get(i)));
      }
      ticket.setChildren(children);
    }

    List<String> myTags = new ArrayList<>();
    RealmList<NodeTagRecord> myTagRecords = node.getTags();
    if (myTagRecords.size() > 0) {
      for (int i = 0; i < myTagRecords.size(); i++) {
        myTags.add(myTagRecords.get(i).getTag());
      }
      ticket.setTags(myTags);
    }
    return ticket;
  }

  private void initRealm(Context context) {
    // Realm.init must run before the configuration is built. With deleteRealmIfMigrationNeeded, a
    // schema change wipes all stored nodes instead of migrating them, after which lookups find
    // nothing until new nodes are saved.
    Realm.init(context);
    RealmConfiguration realmConfiguration =
        new RealmConfiguration.Builder().deleteRealmIfMigrationNeeded().build();
    // Set as the default so every Realm.getDefaultInstance call in this class opens the same
    // store.
    Realm.setDefaultConfiguration(realmConfiguration);
  }

  private void logNodes(ArrayList<Ticket> nodes, String msg) {
    // Builds one line per ticket, such as "ID: A  Type: Node.Voucher  Voucher: true  Status:
    // ACTIVE  Expiry: ..." followed by a newline, then passes the text with msg prefixed.
    String message = "";
    for (Ticket t : nodes) {
      message += "ID: " +
          t.getId() +
          "  Type: " +
          t.getNodeType() +
          "  Voucher: " +
          t.isVoucher() +
          "  Status: " +
          t.getExpiryState() +
          "  Expiry: " +
          t.getExpiry() +
          "\n";
    }
    k.a.a_2.c(msg + "ArrayListInformaiton \n" + message);
  }

  /**
   * Removes the first cached node whose getId() matches case-insensitively, then appends the new one.
   * A replaced node therefore moves to the end of the list.
   */
  private void upsertNode(Ticket node) {
    // Matching ignores case, so a new node with id "abc" replaces a cached "ABC", and the new
    // node's casing is kept.
    String id = node.getId();

    for (Ticket t : nodes) {
      if (t.getId().equalsIgnoreCase(id)) {
        nodes.remove(t);
        // The break is needed: continuing the for-each after removing from the same list would
        // throw ConcurrentModificationException on the next step.
        break;
      }
    }
    nodes.add(node);
  }

  private NodeRecord toRecord(Ticket n) {
    // Mirrors toNode in the other direction, except that the parent id is copied even when empty,
    // and children are appended to the record's own children list instead of being set.
    NodeRecord myRecord = new NodeRecord();
    myRecord.setId(n.getId());
    myRecord.setParentId(n.getParentId());
    myRecord.setGroupId(n.getGroupId());
    myRecord.setNodeType(n.getNodeType());
    myRecord.setTitle(n.getTitle());
    myRecord.setSubtitle(n.getSubtitle());
    myRecord.setDescription(n.getDescription());
    myRecord.setLink(n.getLink());
    myRecord.setKind(n.getKind());
    myRecord.setValue(n.getValue());
    myRecord.setActions(n.getActions());
    myRecord.setPrice(n.getPrice());
    myRecord.setTokenizationData(n.getTokenizationData());
    myRecord.setSandbox(n.isSandbox());
    myRecord.setToggleValue(n.getToggleValue());
    myRecord.setOnImageUrl(n.getOnImageUrl());
    myRecord.setOffImageUrl(n.getOffImageUrl());
    myRecord.setVoucher(n.isVoucher());
    myRecord.setExpiry(n.getExpiry());
    myRecord.setExpiryState(n.getExpiryState());
    myRecord.setExpiredAt(n.getExpiredAt());
    myRecord.setLastViewDate(n.getLastViewDate());
    myRecord.setTampered(n.isTampered());
    myRecord.setExpiryRounded(n.isExpiryRounded());
    myRecord.setFlashPassCode(n.getFlashPassCode());
    myRecord.setFlashPassStyle(n.getFlashPassStyle());
    myRecord.setFlashPassSize(n.getFlashPassSize());

    RealmList<NodeChildRecord> recordList = new RealmList<>();
    List<CellProperty> cells = n.getCellProperties();
    if (cells.size() > 0) {
      for (int i = 0; i < cells.size(); i++) {
        NodeChildRecord c = new NodeChildRecord();
        CellProperty p = cells.get(i);
        c.setName(p.getName());
        c.setValue(p.getValue());
        recordList.add(c);
      }
      myRecord.setCells(recordList);
    }

    List<String> tags = n.getTags();
    RealmList<NodeTagRecord> tagRecords = new RealmList<>();
    if (tags.size() > 0) {
      for (int i = 0; i < tags.size(); i++) {
        NodeTagRecord c = new NodeTagRecord();
        c.setTag(tags.get(i));
        tagRecords.add(c);
      }
      myRecord.setTags(tagRecords);
    }

    // Each child is converted recursively, so writing the parent record also carries its whole
    // subtree.
    for (Ticket child : n.getChildren()) {
      myRecord.getChildren().add(toRecord(child));
    }

    return myRecord;
  }

  private void deleteFromRealm(ArrayList<Ticket> tickets) {
    final ArrayList<NodeRecord> nodes = new ArrayList<>();

    for (Ticket node : tickets) {
      nodes.add(toRecord(node));
    }
    // An empty input returns before Realm is opened, so no transaction is queued and asyncTask
    // keeps its previous value.
    if (nodes.size() == 0) {
      return;
    }
    Realm realm = Realm.getDefaultInstance();
    try {
      // Replaces asyncTask, so only this latest transaction can be cancelled through
      // cancelPendingSave.
      asyncTask =
          realm.executeTransactionAsync(
              new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                  // Deletes every record whose ID field equals the ticket's getId().
                  for (final Ticket t : tickets) {
                    RealmQuery query = realm.where(
                        NodeRecord.class);
                    // Realm's equalTo matches case-sensitively by default, unlike the list
                    // lookups, so an id that differs only in case is not deleted.
                    query.equalTo("ID", t.getId());
                    query.findAll().deleteAllFromRealm();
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
                  // Errors that carry no message are dropped without any output.
                  if (error != null && error.getMessage() != null) {
                    k.a.a_2.c("Error in db: %s", error.getMessage());
                  }
                }
              });
    } catch (Exception e) {
      k.a.a_2.b("Exception writing to the Realm database %s", e.getLocalizedMessage());
    } finally {
      // The async transaction runs on its own Realm instance, the one passed to execute, so this
      // instance is closed once the transaction is queued.
      realm.close();
    }
  }

  /**
   * Removes from the list the nodes that findChildren returns for toRemove's id, but not toRemove
   * itself. Descendants are reached only as far as findChildren's parent-id and
   * NodeUtils.isInGroup checks reach. With removeFromDatabase they are also deleted from Realm
   * asynchronously.
   */
  private void removeSubtree(Ticket toRemove, boolean removeFromDatabase) {
    if (toRemove == null) {
      return;
    }
    // This local list shadows the field, which is why the loop below uses this.nodes.
    ArrayList<Ticket> nodes = findChildren(toRemove.getId());
    for (Ticket n : nodes) {
      this.nodes.remove(n);
    }
    if (removeFromDatabase) {
      deleteFromRealm(nodes);
    }
  }

  private void saveToRealm(ArrayList<Ticket> nodes) {
    // Records are converted on the calling thread and written in a background transaction, so the
    // method returns before the write finishes.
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
                  realm.insertOrUpdate(records);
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

  private void insertToRealm(ArrayList<Ticket> nodes) {
    // Synchronous counterpart of saveToRealm: the write blocks the calling thread, and a failure
    // writes nothing from the batch.
    Realm realm = Realm.getDefaultInstance();
    ArrayList<NodeRecord> records = new ArrayList<>();

    for (Ticket node : nodes) {
      records.add(toRecord(node));
    }
    if (records.size() > 0) {
      realm.beginTransaction();
      try {
        realm.insertOrUpdate(records);
        realm.commitTransaction();
      } catch (Exception e) {
        k.a.a_2.b("Exception writing to the Realm database - %s", e.getLocalizedMessage());
        // Rolls back the open transaction so the instance is not closed with a write still
        // pending.
        realm.cancelTransaction();
      }
    }
    realm.close();
  }

  /**
   * Matches direct children through getParentId() and any further node for which NodeUtils.isInGroup accepts the
   * parent ID.
   */
  private ArrayList<Ticket> findChildren(String parentID) {
    // Reloads from Realm first, the same as the public lookups.
    if (nodes.isEmpty()) {
      k.a.a_2.c("Getting children in tree");
      refreshCache();
    }
    ArrayList<Ticket> matching = new ArrayList<>();

    for (Ticket n : nodes) {
      // The parent id is compared without regard to case.
      if (n.getParentId().equalsIgnoreCase(parentID)
          || NodeUtils.isInGroup(n, parentID)) {
        matching.add(n);
      }
    }
    return matching;
  }

  private ArrayList<Ticket> loadOffline() {
    k.a.a_2.c("Getting data Offline");
    // Every NodeRecord is converted before realm.close(), because managed Realm objects cannot be
    // read after their Realm closes. The returned Tickets are plain objects.
    ArrayList<Ticket> models = new ArrayList<>();
    Realm realm = Realm.getDefaultInstance();
    RealmQuery query =
        realm.where(NodeRecord.class);
    for (Iterator iterator = query.findAll().iterator(); iterator.hasNext(); ) {
      NodeRecord n = (NodeRecord) iterator.next();
      models.add(toNode(n));
    }
    realm.close();
    return models;
  }

  private void deleteNodeFromRealm(final String nodeID) {
    // Starts as null so the finally block can tell whether getDefaultInstance succeeded before
    // closing.
    Realm realm = null;
    try {
      realm = Realm.getDefaultInstance();
      // Deletes by exact id in the background. The task is not kept in asyncTask, and success
      // produces no output.
      realm.executeTransactionAsync(new Realm.Transaction() {
        @Override
        public void execute(Realm realm) {
          final RealmQuery nodes =
              realm.where(
                  NodeRecord.class);
          nodes.equalTo("ID", nodeID);
          nodes.findAll().deleteAllFromRealm();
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
   * Replaces the list only when Realm returned records. An empty store keeps the current list, so
   * an empty list reloads again on every lookup.
   */
  private void refreshCache() {
    ArrayList<Ticket> data = loadOffline();
    if (data.size() > 0) {
      nodes.clear();
      nodes.addAll(data);
    }
  }

  /**
   * Both the id and the parent id must match without regard to case. Returns the first match, or
   * null when none matches even after a reload.
   */
  public Ticket findNode(String nodeID, String parentID) {
    Ticket toBeReturned = null;
    if (nodes.isEmpty()) {
      refreshCache();
    }
    for (Ticket n : nodes) {
      if (n.getId().equalsIgnoreCase(nodeID)
          && n.getParentId().equalsIgnoreCase(parentID)) {
        toBeReturned = n;
        break;
      }
    }
    return toBeReturned;
  }

  /**
   * Returns the first node with an empty getParentId(), otherwise the first node. An empty list throws
   * NoSuchElementException.
   */
  public Ticket pickRootNode(ArrayList<Ticket> newNodes) {
    for (Ticket node : newNodes) {
      if (node.getParentId().isEmpty()) {
        return node;
      }
    }
    return newNodes.iterator().next();
  }

  /**
   * realm.deleteAll removes every object of every type in the store, not only NodeRecord. The
   * in-memory list is left as it is, so lookups keep returning cached nodes until the list is
   * emptied.
   */
  public void clearRealm() {
    Realm realm = Realm.getDefaultInstance();
    try {
      realm.executeTransactionAsync(new Realm.Transaction() {
        @Override
        public void execute(Realm realm) {
          realm.deleteAll();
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
   * The id "root", in any case, is replaced by the BrandContent configuration value before the
   * lookup. An empty id or an unknown node does nothing.
   */
  public void expireNode(String nodeID) {
    Ticket currentnode = null;

    if (!nodeID.isEmpty()
        && nodeID.equalsIgnoreCase("root")) {
      nodeID = ConfigManager.getInstance().getValue("BrandContent");
      currentnode = findNodeById(nodeID);
    } else if (!nodeID.isEmpty()) {
      currentnode = findNodeById(nodeID);
    }

    if (currentnode != null) {
      // The expiry time is set to one day before now; for example, a call made at noon gives noon
      // of the previous day.
      currentnode.setExpiredAt(DateUtils.addDays(new Date(), -1L));
      // definitelySave true makes storeNode write asynchronously through saveToRealm.
      storeNode(currentnode, true);
    }
  }

  /**
   * Each "Node.Voucher" node is attached under the chosen root and loses its existing children. It
   * then gets an expiry state from getExpiry(). Any new node whose getTags() contains the voucher's getId() is also
   * pointed at the root. With definitlySave true the write is synchronous, otherwise asynchronous.
   */
  public void processVouchers(ArrayList<Ticket> newNodes, boolean definitlySave) {
    Ticket rootnode = pickRootNode(newNodes);
    if (rootnode != null
        && rootnode.hasProperty("Ticket.OtherVouchersAvailable")) {
      String otherVouchers = rootnode.getProperty("Ticket.OtherVouchersAvailable");
      otherVouchers.equalsIgnoreCase("1");
    }
    // Collects every node changed here so they are written in one batch at the end.
    ArrayList<Ticket> allNodes = new ArrayList<>();
    if (rootnode != null) {
      for (Ticket n : newNodes) {
        if (n.getNodeType().equalsIgnoreCase("Node.Voucher")) {
          // Move the voucher under the root node and drop its cached children
          n.setParentId("");
          n.setGroupId(rootnode.getId());
          n.setVoucher(true);
          // getChildren reads the list, which it may reload from Realm first. Each direct child is
          // then dropped from the list and deleted from Realm by id, one async transaction per
          // child.
          ArrayList<Ticket> children = getChildren(n.getId());
          for (Ticket child : children) {
            removeNode(child.getId());
            deleteNodeFromRealm(child.getId());
          }
          TicketStatus.ExpiryState expiryState;
          Date expiry = n.getExpiry();
          // An expiry equal to new Date(0L) means AVAILABLE. Otherwise the expiry is compared with
          // DateUtils.now() using the strict aftegetExpiry(), so an expiry exactly equal to that value is
          // EXPIRED.
          if (expiry.equals(new Date(0L))) {
            expiryState = TicketStatus.ExpiryState.AVAILABLE;
          } else {
            if (expiry.after(DateUtils.now())) {
              expiryState = TicketStatus.ExpiryState.ACTIVE;
            } else {
              expiryState = TicketStatus.ExpiryState.EXPIRED;
            }
          }
          n.setExpiryState(expiryState);
          allNodes.add(n);
          upsertNode(n);
          // Every new node is checked against each voucher, including the vouchers and the root
          // themselves. A node whose tags carry the ids of two vouchers is added to allNodes
          // twice.
          for (Ticket checkTag : newNodes) {
            if (checkTag.getTags()
                .contains(n.getId())) {
              checkTag.setGroupId(rootnode.getId());
              allNodes.add(checkTag);
              upsertNode(checkTag);
            }
          }
        }
      }
    }
    // Any pending voucher details are shown as a long toast, whether or not this call processed a
    // voucher.
    String voucherDetails = EventLogger.takeVoucherDetails();
    if (!voucherDetails.isEmpty()) {
      Toast.makeText(AppContext.getContext(), voucherDetails, Toast.LENGTH_LONG).show();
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
   * Updates the list, then writes asynchronously only when definitelySave is true. Otherwise the
   * change stays in memory until a later save.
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

  /**
   * Returns direct children only, matched by parent id without regard to case. Unlike findChildren
   * it ignores group membership, and unlike hasChildren it keeps FurtherResultsAvailable nodes.
   */
  public ArrayList<Ticket> getChildren(String parentID) {
    if (nodes.isEmpty()) {
      k.a.a_2.c("Getting children");
      refreshCache();
    }
    ArrayList<Ticket> children = new ArrayList<>();
    for (Ticket n : nodes) {
      if (n.getParentId().equalsIgnoreCase(parentID)) {
        children.add(n);
      }
    }
    return children;
  }

  /**
   * Vouchers come from Realm through getVouchers, not from the list. Each one is dropped from the
   * list and deleted from Realm in its own async transaction.
   */
  public void removeVouchers() {
    ArrayList<Ticket> vouchers = getVouchers();
    for (Ticket v : vouchers) {
      removeNode(v.getId());
      deleteNodeFromRealm(v.getId());
    }
  }

  /**
   * The old subtree under the root chosen by pickRootNode is dropped before the new nodes are
   * upserted. Stale children are therefore cleared first. An empty list only logs.
   */
  public void removeNodes(ArrayList<Ticket> newNodes, boolean saveToDisk) {
    if (!newNodes.isEmpty()) {
      Ticket rootNode = pickRootNode(newNodes);

      // saveToDisk also decides whether the old subtree is deleted from Realm, so with false the
      // store keeps the old children.
      removeSubtree(rootNode, saveToDisk);
      for (Ticket n : newNodes) {
        upsertNode(n);
      }
      if (saveToDisk) saveToRealm(newNodes);
    } else
      k.a.a_2.b(
          " We're trying to wipe the node list. Probably a bad idea.");
  }

  /**
   * Counts only the in-memory list and never triggers a reload, so it can return 0 while Realm
   * holds nodes.
   */
  public int size() {
    return nodes.size();
  }

  /**
   * Returns the first id match, ignoring case and parent, or null when none matches even after a
   * reload.
   */
  public Ticket findNodeById(String nodeID) {
    Ticket toBeReturned = null;
    if (nodes.isEmpty()) {
      refreshCache();
    }
    for (Ticket n : nodes) {
      if (n.getId().equalsIgnoreCase(nodeID)) {
        toBeReturned = n;
        break;
      }
    }
    return toBeReturned;
  }

  /**
   * Collects IDs whose getExpiry() is after DateUtils.now(), joined with ", " under a single
   * key. For example, IDs A and B give "A, B".
   */
  public Map<String, String> getUnexpiredVoucherIds() {
    ArrayList<Ticket> vouchers = getVouchers();
    List<String> unexpired = new ArrayList<>();
    for (Ticket v : vouchers) {
      // Vouchers without an expiry are skipped. With no unexpired vouchers, the map still holds
      // the key, mapped to an empty string.
      if (v.getExpiry() != null && v.getExpiry().after(DateUtils.now())) {
        unexpired.add(v.getId());
      }
    }
    Map<String, String> unexpiredvoucherids = new HashMap<>();
    unexpiredvoucherids.put("unexpiredvoucherids", TextUtils.join(", ", unexpired));
    return unexpiredvoucherids;
  }

  /**
   * Children whose getNodeType() is "Node.QueryResult.FurtherResultsAvailable" do not count.
   */
  public boolean hasChildren(String parentID) {
    if (nodes.isEmpty()) {
      k.a.a_2.c("has children");
      refreshCache();
    }
    for (Ticket n : nodes) {
      if (n.getParentId().equalsIgnoreCase(parentID)
          && !n.getNodeType().equalsIgnoreCase("Node.QueryResult.FurtherResultsAvailable")) {
        return true;
      }
    }
    return false;
  }

  /**
   * Reads all records from Realm on each call and ignores the list, so nodes upserted in memory
   * but not yet committed are missing. A node counts as a voucher when either its voucher flag is
   * set or its type is Node.Voucher.
   */
  public ArrayList<Ticket> getVouchers() {
    ArrayList<Ticket> vouchers = new ArrayList<>();
    ArrayList<Ticket> nodesOffline = loadOffline();

    for (Ticket n : nodesOffline) {
      if (n.isVoucher() || n.getNodeType().equalsIgnoreCase("Node.Voucher")) {
        vouchers.add(n);
      }
    }
    logNodes(vouchers, "getVouchers-3\n");
    return vouchers;
  }

  /**
   * Changes memory only; callers delete from Realm separately, as removeVouchers does.
   * findNodeById may reload the list first.
   */
  public void removeNode(String nodeID) {

    Ticket n = findNodeById(nodeID);
    if (n != null) {
      nodes.remove(n);
    }
  }

  /**
   * Affects only the task kept in asyncTask, and only while it is not already cancelled.
   */
  public void cancelPendingSave() {
    if (asyncTask != null && !asyncTask.isCancelled()) {
      asyncTask.cancel();
    }
  }
}
