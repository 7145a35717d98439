/*
 * Holds a node in storage with the same fields as Ticket, under the primary key ID, so each node
 * id has one record. Unlike Ticket, nothing has a default except the three lists: strings, dates
 * and the expiry state are null until set. Cell properties are kept as NodeChildRecord entries,
 * tags as one NodeTagRecord per string, and child nodes as nested NodeRecords, so a whole subtree
 * hangs off one record.
 */
package net.synoto.android.storage;

import io.realm.RealmList;
import io.realm.annotations.PrimaryKey;

import java.util.Date;

import net.synoto.android.render.TicketStatus;

/** Stored form of a Ticket, one per node id (the Realm field "ID"). */
public class NodeRecord {
  /**
   * Realm's primary key, so no two records share an ID. The stored column is named ID, while the
   * accessors are getId and setId.
   */
  @PrimaryKey
  private String ID;
  private String parentId;
  private String groupId;
  private String nodeType;
  private String title;
  private String subtitle;
  private String description;
  private String link;
  private String kind;
  private String value;
  private String actions;
  /**
   * The primitive fields (price, sandbox, toggleValue, voucher, tampered, expiryRounded,
   * flashPassSize) read as zero or false until set, matching Ticket's defaults.
   */
  private double price;
  private String tokenizationData;
  private boolean sandbox;
  private int toggleValue;
  private String onImageUrl;
  private String offImageUrl;
  private boolean voucher;
  /**
   * Ticket starts expiry and lastViewDate at the epoch, Date(0). Here they start null, so a record
   * never given them reads null where a Ticket would read the epoch.
   */
  private Date expiry;
  /**
   * The same enum type as Ticket's expiryState; it is null on both sides until set.
   */
  private TicketStatus.ExpiryState expiryState;
  private Date expiredAt;
  private Date lastViewDate;
  private boolean tampered;
  private boolean expiryRounded;
  private String flashPassCode;
  private String flashPassStyle;
  private int flashPassSize;
  /**
   * The three lists start empty rather than null. The setters store the list they are given, not a
   * copy.
   */
  private RealmList<NodeChildRecord> cells = new RealmList<>();
  /**
   * Each child is a full NodeRecord with its own children, so the tree repeats to any depth.
   */
  private RealmList<NodeRecord> children = new RealmList<>();
  /**
   * Tags are wrapped one string per NodeTagRecord, where Ticket keeps them as plain strings.
   */
  private RealmList<NodeTagRecord> tags = new RealmList<>();

  public String getId() {
    return ID;
  }

  public void setId(String ID) {
    this.ID = ID;
  }

  public String getParentId() {
    return parentId;
  }

  public void setParentId(String parentId) {
    this.parentId = parentId;
  }

  public String getGroupId() {
    return groupId;
  }

  public void setGroupId(String groupId) {
    this.groupId = groupId;
  }

  public String getNodeType() {
    return nodeType;
  }

  public void setNodeType(String nodeType) {
    this.nodeType = nodeType;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public String getDescription() {
    return description;
  }

  public void setDescription(String description) {
    this.description = description;
  }

  public String getLink() {
    return link;
  }

  public void setLink(String link) {
    this.link = link;
  }

  public String getKind() {
    return kind;
  }

  public void setKind(String kind) {
    this.kind = kind;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }

  public String getActions() {
    return actions;
  }

  public void setActions(String actions) {
    this.actions = actions;
  }

  public double getPrice() {
    return price;
  }

  public void setPrice(double price) {
    this.price = price;
  }

  public String getTokenizationData() {
    return tokenizationData;
  }

  public void setTokenizationData(String tokenizationData) {
    this.tokenizationData = tokenizationData;
  }

  public boolean isSandbox() {
    return sandbox;
  }

  public void setSandbox(boolean sandbox) {
    this.sandbox = sandbox;
  }

  public int getToggleValue() {
    return toggleValue;
  }

  public void setToggleValue(int toggleValue) {
    this.toggleValue = toggleValue;
  }

  public String getOnImageUrl() {
    return onImageUrl;
  }

  public void setOnImageUrl(String onImageUrl) {
    this.onImageUrl = onImageUrl;
  }

  public String getOffImageUrl() {
    return offImageUrl;
  }

  public void setOffImageUrl(String offImageUrl) {
    this.offImageUrl = offImageUrl;
  }

  public boolean isVoucher() {
    return voucher;
  }

  public void setVoucher(boolean voucher) {
    this.voucher = voucher;
  }

  public Date getExpiry() {
    return expiry;
  }

  public void setExpiry(Date expiry) {
    this.expiry = expiry;
  }

  public TicketStatus.ExpiryState getExpiryState() {
    return expiryState;
  }

  public void setExpiryState(TicketStatus.ExpiryState expiryState) {
    this.expiryState = expiryState;
  }

  public Date getExpiredAt() {
    return expiredAt;
  }

  public void setExpiredAt(Date expiredAt) {
    this.expiredAt = expiredAt;
  }

  public Date getLastViewDate() {
    return lastViewDate;
  }

  public void setLastViewDate(Date lastViewDate) {
    this.lastViewDate = lastViewDate;
  }

  public boolean isTampered() {
    return tampered;
  }

  public void setTampered(boolean tampered) {
    this.tampered = tampered;
  }

  public boolean isExpiryRounded() {
    return expiryRounded;
  }

  public void setExpiryRounded(boolean expiryRounded) {
    this.expiryRounded = expiryRounded;
  }

  public String getFlashPassCode() {
    return flashPassCode;
  }

  public void setFlashPassCode(String flashPassCode) {
    this.flashPassCode = flashPassCode;
  }

  public String getFlashPassStyle() {
    return flashPassStyle;
  }

  public void setFlashPassStyle(String flashPassStyle) {
    this.flashPassStyle = flashPassStyle;
  }

  public int getFlashPassSize() {
    return flashPassSize;
  }

  public void setFlashPassSize(int flashPassSize) {
    this.flashPassSize = flashPassSize;
  }

  public RealmList<NodeChildRecord> getCells() {
    return cells;
  }

  public void setCells(RealmList<NodeChildRecord> cells) {
    this.cells = cells;
  }

  public RealmList<NodeRecord> getChildren() {
    return children;
  }

  public void setChildren(RealmList<NodeRecord> children) {
    this.children = children;
  }

  public RealmList<NodeTagRecord> getTags() {
    return tags;
  }

  public void setTags(RealmList<NodeTagRecord> tags) {
    this.tags = tags;
  }
}
