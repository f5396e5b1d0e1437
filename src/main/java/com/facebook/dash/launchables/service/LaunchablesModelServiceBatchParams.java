/*
 * Carries a list of ItemInfo and a notify flag through the service Bundle as a Parcelable.
 * Instances come either from Builder, which starts with an empty list and false, or from CREATOR,
 * which reads back what writeToParcel wrote: the list first, then the flag as an int.
 * LaunchablesModelServiceHandler reads these for the batch add, update and delete operations and
 * passes both values to the model unchanged.
 */
package com.facebook.dash.launchables.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.dash.launchables.model.ItemInfo;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * The parameters of a batch launchables model operation: the items, and whether the writes notify
 * the observers of the favorites.
 */
public class LaunchablesModelServiceBatchParams implements Parcelable {
  /**
   * Holds the builder's list by reference, not a copy, so changes the caller makes to it later
   * show up here.
   */
  private final List<ItemInfo> mItemInfoCollection;
  private final boolean mNotifyObservers;

  private LaunchablesModelServiceBatchParams(Builder builder) {
    mItemInfoCollection = builder.mItemInfoCollection;
    mNotifyObservers = builder.mNotifyObservers;
  }

  private LaunchablesModelServiceBatchParams(Parcel in) {
    mItemInfoCollection = Lists.newArrayList();
    // readList fills the list in the order writeList wrote it, resolving the element classes with
    // ItemInfo's class loader.
    in.readList(mItemInfoCollection, ItemInfo.class.getClassLoader());
    // Any non-zero int reads as true; writeToParcel writes 1 or 0.
    mNotifyObservers = in.readInt() != 0;
  }

  public List<ItemInfo> getItemInfoCollection() {
    return mItemInfoCollection;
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
    // The list must come before the flag because the Parcel constructor reads them in that order.
    parcel.writeList(mItemInfoCollection);
    parcel.writeInt(mNotifyObservers ? 1 : 0);
  }

  public static final Parcelable.Creator<LaunchablesModelServiceBatchParams> CREATOR =
      new Parcelable.Creator<LaunchablesModelServiceBatchParams>() {
        public LaunchablesModelServiceBatchParams createFromParcel(Parcel in) {
          return new LaunchablesModelServiceBatchParams(in);
        }

        public LaunchablesModelServiceBatchParams[] newArray(int size) {
          return new LaunchablesModelServiceBatchParams[size];
        }
      };

  public static class Builder {
    private List<ItemInfo> mItemInfoCollection = Lists.newArrayList();
    private boolean mNotifyObservers;

    public Builder setItemInfoCollection(List<ItemInfo> itemInfoCollection) {
      // The list is passed on as given, so a later build shares it with the caller.
      mItemInfoCollection = itemInfoCollection;
      return this;
    }

    public Builder setNotifyObservers(boolean notifyObservers) {
      mNotifyObservers = notifyObservers;
      return this;
    }

    /**
     * Each build takes the builder's current list and flag, so two builds from one builder share
     * the same list.
     */
    public LaunchablesModelServiceBatchParams build() {
      return new LaunchablesModelServiceBatchParams(this);
    }
  }
}
