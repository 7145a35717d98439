/*
 * Parcelable basket line with a fixed id and price and a quantity that can change, so entries can
 * be put into a Bundle or Intent.
 */
package net.synoto.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/** One node's line in the dynamic basket: how many, at what price. */
public class DynamicBasketEntry implements Parcelable {
  private final String id;
  private int quantity;
  private final float price;

  public DynamicBasketEntry(String id, int quantity, float price) {
    this.id = id;
    this.quantity = quantity;
    this.price = price;
  }

  public String getId() {
    return id;
  }

  public int getQuantity() {
    return quantity;
  }

  public void setQuantity(int quantity) {
    this.quantity = quantity;
  }

  public float getPrice() {
    return price;
  }

  @Override
  public int describeContents() {
    // 0 because no field is a file descriptor.
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // The order written here (id, quantity, price) must match the read order in createFromParcel,
    // or values land in the wrong fields.
    out.writeString(id);
    out.writeInt(quantity);
    out.writeFloat(price);
  }

  public static final Creator<DynamicBasketEntry> CREATOR = new Creator<DynamicBasketEntry>() {
    @Override
    public DynamicBasketEntry createFromParcel(Parcel in) {
      // Reads in the same order as writeToParcel and rebuilds the entry through the constructor.
      return new DynamicBasketEntry(in.readString(), in.readInt(), in.readFloat());
    }

    @Override
    public DynamicBasketEntry[] newArray(int size) {
      return new DynamicBasketEntry[size];
    }
  };
}
