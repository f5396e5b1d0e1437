package com.facebook.common.parcels;

import android.os.Parcel;

/**
 * Writes and reads the values that Parcel has no method for.
 */
public class ParcelUtil {
  private ParcelUtil() {
  }

  /**
   * A boolean as an int: 1 for true, 0 for false.
   */
  public static void writeBool(Parcel parcel, boolean value) {
    parcel.writeInt(value ? 1 : 0);
  }

  public static boolean readBool(Parcel parcel) {
    return parcel.readInt() != 0;
  }
}
