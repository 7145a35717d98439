/*
 * A name and value pair, both starting as "", so a property made without values gives "" rather
 * than null.
 */
package net.synoto.android.storage;

/** One named property of a node's cell, such as "Style.Cell.TextAlign" = "center". */
public class CellProperty {
  private String name = "";
  private String value = "";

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
