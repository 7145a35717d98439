/*
 * A plain name and value holder for storage; unlike CellProperty, its fields start as null until
 * set.
 */
package net.synoto.android.storage;

/** Stored form of a CellProperty, kept in a NodeRecord's cell list. */
public class NodeChildRecord {
  private String name;
  private String value;

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getValue() {
    return value;
  }

  public void setValue(String value) {
    this.value = value;
  }
}
