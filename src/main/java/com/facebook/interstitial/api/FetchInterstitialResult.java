/*
 * Holds one interstitial row returned by the fetch query (its rank, id, type, payload and
 * triggers) and carries it across Android process boundaries as a Parcelable. Its JSON property
 * names match the columns the fetch query selects, so a parsed row binds straight onto these
 * fields. CREATOR rebuilds instances through the Parcel constructor, which must read fields in the
 * same order writeToParcel writes them.
 */
package com.facebook.interstitial.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.interstitial.manager.InterstitialTrigger;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

public class FetchInterstitialResult implements Parcelable {
  @JsonProperty("rank")
  public final int rank;

  @JsonProperty("nux_id")
  public final String interstitialId;

  @JsonProperty("nux_type")
  public final String type;

  @JsonProperty("nux_data")
  public final Parcelable data;

  @JsonProperty("nux_triggers")
  public final ImmutableList<InterstitialTrigger> interstitialTriggers;

  public FetchInterstitialResult(
      int rank,
      String interstitialId,
      String type,
      Parcelable data,
      List<InterstitialTrigger> interstitialTriggers) {
    this.rank = rank;
    this.interstitialId = interstitialId;
    this.type = type;
    this.data = data;
    // Copying into an ImmutableList keeps later changes to the caller's list out of this object,
    // and ImmutableList.copyOf rejects null elements.
    if (interstitialTriggers != null) {
      this.interstitialTriggers = ImmutableList.copyOf(interstitialTriggers);
    } else {
      this.interstitialTriggers = null;
    }
  }

  public FetchInterstitialResult() {
    this(-1, null, null, null, null);
  }

  public int describeContents() {
    return 0;
  }

  /**
   * Write order is int, string, string, Parcelable, list; the Parcel constructor reads in exactly
   * this order, so both must change together.
   */
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeInt(rank);
    dest.writeString(interstitialId);
    dest.writeString(type);
    dest.writeParcelable(data, flags);
    dest.writeList(interstitialTriggers);
  }

  public FetchInterstitialResult(Parcel source) {
    this.rank = source.readInt();
    this.interstitialId = source.readString();
    this.type = source.readString();
    this.data = source.readParcelable(FetchInterstitialResult.class.
        getClassLoader());
    // Triggers are read into a temporary list and then frozen, so a null trigger list that
    // writeList wrote as a null marker comes back as an empty list, not null.
    List<InterstitialTrigger> tempInterstitialTriggers = Lists.newLinkedList();
    source.readList(tempInterstitialTriggers, InterstitialTrigger.class.getClassLoader());
    this.interstitialTriggers = ImmutableList.copyOf(tempInterstitialTriggers);
  }

  public static final Parcelable.Creator<FetchInterstitialResult> CREATOR
      = new Parcelable.Creator<FetchInterstitialResult>() {
    public FetchInterstitialResult createFromParcel(Parcel in) {
      return new FetchInterstitialResult(in);
    }

    public FetchInterstitialResult[] newArray(int size) {
      return new FetchInterstitialResult[size];
    }
  };
}
