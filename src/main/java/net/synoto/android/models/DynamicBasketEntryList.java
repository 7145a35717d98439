/*
 * Wraps a list of DynamicBasketEntry lines that is never null.
 */
package net.synoto.android.models;

import java.util.ArrayList;

/** The stored dynamic basket. */
public class DynamicBasketEntryList {
  private final ArrayList<DynamicBasketEntry> entries;

  public DynamicBasketEntryList(ArrayList<DynamicBasketEntry> entries) {
    // A null list becomes an empty one; a given list is kept, not copied, so later changes to it
    // show here.
    this.entries = entries == null ? new ArrayList<>() : entries;
  }

  public ArrayList<DynamicBasketEntry> getAll() {
    // The live list, so adding or removing through it changes this basket.
    return entries;
  }
}
