/*
 * Holds one node and its subtree in memory. Fields start as "", zero, the epoch or empty lists, so
 * most getters give a usable value even for a node Gson built from sparse JSON; expiryState and
 * expiredAt start null. Cell properties are looked up by name without regard to case. resolve
 * makes an independent deep copy by writing the node to JSON and reading it back.
 */
package net.synoto.android.storage;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.synoto.android.render.TicketStatus;

/**
 * A node of the server's tree: its identity and place in the tree, its cells' properties, and the
 * voucher, basket and payment values the pages read. Gson fills it from the server's JSON by these
 * field names; VoucherNodeCache copies every field to and from NodeRecord.
 */
public class Ticket {
  private String id = "";
  private String parentId = "";
  private String groupId = "";
  private String nodeType = "";
  private String title = "";
  private String subtitle = "";
  private String description = "";
  private String link = "";
  private String kind = "";
  private String value = "";
  private String actions = "";
  private double price;
  private String tokenizationData = "";
  private boolean sandbox;
  private int toggleValue;
  private String onImageUrl = "";
  private String offImageUrl = "";
  private boolean voucher;
  /**
   * Date(0) is the epoch, so an unset expiry reads as a time long past rather than null.
   */
  private Date expiry = new Date(0);
  private TicketStatus.ExpiryState expiryState;
  private Date expiredAt;
  private Date lastViewDate = new Date(0);
  private boolean tampered;
  private boolean expiryRounded;
  private String flashPassCode = "";
  private String flashPassStyle = "";
  private int flashPassSize;
  /**
   * Gson fills these lists from the JSON arrays of the same names; a field missing from the JSON
   * keeps its empty list.
   */
  private List<String> tags = new ArrayList<>();
  private List<CellProperty> cellProperties = new ArrayList<>();
  /**
   * Children are Tickets themselves, so one node holds its whole subtree.
   */
  private List<Ticket> children = new ArrayList<>();

  /** A copy of this node that a script may change while the stored node stays as it is. */
  public Ticket resolve() {
    // Each call makes a new Gson, and the round trip copies the whole subtree, children and cell
    // properties included, so its cost grows with the tree.
    Gson gson = new Gson();
    // Gson leaves null fields out of the JSON by default, so the copy's expiryState and expiredAt
    // stay null where the original's are. Every list in the copy is new, so changing the copy
    // leaves this node untouched.
    return gson.fromJson(gson.toJson(this), Ticket.class);
  }

  /** The value of the named cell property, or "" when the node has none. */
  public String getProperty(String name) {
    // Scans in list order, and the first name that matches without regard to case wins. Asking for
    // "style.icon" finds "Style.Icon", and of two such entries only the first counts.
    for (CellProperty p : cellProperties) {
      if (p.getName().equalsIgnoreCase(name)) {
        return p.getValue();
      }
    }
    return "";
  }

  /**
   * Tells an absent property from one set to "", which getProperty cannot do, since both give "".
   */
  public boolean hasProperty(String name) {
    for (CellProperty p : cellProperties) {
      if (p.getName().equalsIgnoreCase(name)) {
        return true;
      }
    }
    return false;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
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

  /**
   * The list getters return the list itself, and the setters keep the list they are given, so
   * changes through either side change this node.
   */
  public List<String> getTags() {
    return tags;
  }

  public void setTags(List<String> tags) {
    this.tags = tags;
  }

  public List<CellProperty> getCellProperties() {
    return cellProperties;
  }

  public void setCellProperties(List<CellProperty> cellProperties) {
    this.cellProperties = cellProperties;
  }

  public List<Ticket> getChildren() {
    return children;
  }

  public void setChildren(List<Ticket> children) {
    this.children = children;
  }
}
