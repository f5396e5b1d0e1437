/*
 * Wraps one long time value so it can pass through an Android Parcel and be compared by value.
 * writeToParcel writes that single long, and the Parcel constructor, reached through CREATOR,
 * reads it back from the same position.
 */
package com.facebook.user.model;

import android.os.Parcel;
import android.os.Parcelable;

public class LastActive implements Parcelable {
  public static final Creator<LastActive> CREATOR = new Creator<LastActive>() {
    @Override
    public LastActive createFromParcel(Parcel source) {
      return new LastActive(source);
    }

    @Override
    public LastActive[] newArray(int size) {
      return new LastActive[size];
    }
  };

  private final long time;

  public LastActive(long time) {
    this.time = time;
  }

  public LastActive(Parcel source) {
    this.time = source.readLong();
  }

  public long getTime() {
    return time;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    LastActive lastActive = (LastActive) o;

    return time == lastActive.time;

  }

  @Override
  public int hashCode() {
    // Folds the high 32 bits into the low 32 with XOR before truncating to int, so the upper half
    // of the time also affects the hash.
    return (int) (time ^ (time >>> 32));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeLong(time);
  }
}
