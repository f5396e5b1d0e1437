package com.facebook.dash.launchables.model;

import android.content.ContentValues;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayOutputStream;

/**
 * An item of the launchables data: where it sits and what kind it is. The codes are those of the
 * favorites table: itemType 0 application, 1 shortcut, 2 folder, 4 widget; container -100 the
 * pages, -101 the dock, else the id of the folder holding the item.
 */
public class ItemInfo implements Parcelable {
  public static final long NO_ID = -1;

  public long id = NO_ID;
  public int itemType;
  public long container = NO_ID;
  public int screen = -1;
  public int cellX = -1;
  public int cellY = -1;
  public int spanX = 1;
  public int spanY = 1;
  public boolean isGesture;
  public int[] dropPos;

  public ItemInfo() {
  }

  public ItemInfo(ItemInfo info) {
    id = info.id;
    itemType = info.itemType;
    container = info.container;
    screen = info.screen;
    cellX = info.cellX;
    cellY = info.cellY;
    spanX = info.spanX;
    spanY = info.spanY;
  }

  /**
   * Reads the fields in the order writeToParcel writes them.
   */
  public ItemInfo(Parcel parcel) {
    id = parcel.readLong();
    itemType = parcel.readInt();
    container = parcel.readLong();
    screen = parcel.readInt();
    cellX = parcel.readInt();
    cellY = parcel.readInt();
    spanX = parcel.readInt();
    spanY = parcel.readInt();
    isGesture = parcel.readByte() == 1;
    dropPos = parcel.createIntArray();
  }

  /**
   * Writes the item's columns, all but its id, into the values of its favorites row.
   */
  void onAddToDatabase(ContentValues values) {
    values.put("itemType", itemType);
    values.put("container", container);
    values.put("screen", screen);
    values.put("cellX", cellX);
    values.put("cellY", cellY);
    values.put("spanX", spanX);
    values.put("spanY", spanY);
  }

  void updateValuesWithCoordinates(ContentValues values, int cellX, int cellY) {
    values.put("cellX", cellX);
    values.put("cellY", cellY);
  }

  /**
   * Stores the bitmap as PNG bytes in the icon column; a null bitmap leaves the values alone.
   */
  static void writeBitmap(ContentValues values, Bitmap bitmap) {
    if (bitmap != null) {
      ByteArrayOutputStream out = new ByteArrayOutputStream(bitmap.getWidth() * bitmap.getHeight() * 4);
      bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
      values.put("icon", out.toByteArray());
    }
  }

  /**
   * The package the intent names, else the package of its component.
   */
  static String getPackageName(Intent intent) {
    if (intent != null) {
      String packageName = intent.getPackage();
      if (packageName == null && intent.getComponent() != null) {
        packageName = intent.getComponent().getPackageName();
      }
      return packageName;
    }
    return null;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    parcel.writeLong(id);
    parcel.writeInt(itemType);
    parcel.writeLong(container);
    parcel.writeInt(screen);
    parcel.writeInt(cellX);
    parcel.writeInt(cellY);
    parcel.writeInt(spanX);
    parcel.writeInt(spanY);
    parcel.writeByte(isGesture ? (byte) 1 : 0);
    parcel.writeIntArray(dropPos);
  }
}
