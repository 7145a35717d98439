/*
 * Wraps one tag string for NodeRecord's tags list; the tag is null until set.
 */
package net.synoto.android.storage;

/** Stored form of one of a node's tags. */
public class NodeTagRecord {
  private String tag;

  public String getTag() {
    return tag;
  }

  public void setTag(String tag) {
    this.tag = tag;
  }
}
