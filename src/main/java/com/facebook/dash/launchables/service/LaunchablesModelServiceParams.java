/*
 * Carries the parameters of a model operation as a Parcelable, so they can travel inside an Intent
 * or Bundle. The Builder collects the fields, and build() copies them into an instance whose
 * fields never change afterwards. writeToParcel and the Parcel constructor must handle the fields
 * in the same order: the item first, then the flag as an int.
 */
package com.facebook.dash.launchables.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.dash.launchables.model.ItemInfo;

import javax.annotation.Nullable;

/**
 * The parameters of a single-item launchables model operation: the item, if the operation takes
 * one, and whether the write notifies the observers of the favorites.
 */
public class LaunchablesModelServiceParams implements Parcelable {
  @Nullable private final ItemInfo mItemInfo;
  private final boolean mNotifyObservers;

  private LaunchablesModelServiceParams(Builder builder) {
    mItemInfo = builder.mItemInfo;
    mNotifyObservers = builder.mNotifyObservers;
  }

  private LaunchablesModelServiceParams(Parcel in) {
    mItemInfo = in.readParcelable(ItemInfo.class.getClassLoader());
    // Any nonzero int reads as true; writeToParcel writes only 1 or 0.
    mNotifyObservers = in.readInt() != 0;
  }

  @Nullable
  public ItemInfo getItemInfo() {
    return mItemInfo;
  }

  public boolean shouldNotifyObservers() {
    return mNotifyObservers;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // A null item is written as null, and readParcelable returns it as null.
    parcel.writeParcelable(mItemInfo, flags);
    parcel.writeInt(mNotifyObservers ? 1 : 0);
  }

  public static final Parcelable.Creator<LaunchablesModelServiceParams> CREATOR =
      new Parcelable.Creator<LaunchablesModelServiceParams>() {
        public LaunchablesModelServiceParams createFromParcel(Parcel in) {
          return new LaunchablesModelServiceParams(in);
        }

        public LaunchablesModelServiceParams[] newArray(int size) {
          return new LaunchablesModelServiceParams[size];
        }
      };

  public static class Builder {
    private ItemInfo mItemInfo;
    private boolean mNotifyObservers;

    public Builder setItemInfo(@Nullable ItemInfo itemInfo) {
      mItemInfo = itemInfo;
      return this;
    }

    public Builder setNotifyObservers(boolean notifyObservers) {
      mNotifyObservers = notifyObservers;
      return this;
    }

    /**
     * A field left unset builds as a null item and a false flag.
     */
    public LaunchablesModelServiceParams build() {
      return new LaunchablesModelServiceParams(this);
    }
  }
}
