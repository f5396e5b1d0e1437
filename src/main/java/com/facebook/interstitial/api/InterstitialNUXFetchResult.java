/*
 * Holds the steps and extra string data of a NUX fetch result. It is filled from JSON through
 * InterstitialNUXFetchResultDeserializer and passed between processes as a Parcelable.
 * writeToParcel writes the step list and then the map, and the Parcel constructor reads them back
 * in that order.
 */
package com.facebook.interstitial.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.common.json.AutoGenJsonDeserializer;
import com.facebook.ipc.model.NuxStep;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.annotation.concurrent.Immutable;

@AutoGenJsonDeserializer
@JsonDeserialize(using=InterstitialNUXFetchResultDeserializer.class)
@Immutable
public class InterstitialNUXFetchResult implements Parcelable {

  @JsonProperty("steps")
  public final List<NuxStep> steps;

  @JsonProperty("extra_data")
  public final Map<String, String> extraData;

  public InterstitialNUXFetchResult(List<NuxStep> steps, Map<String, String> extraData) {
    this.steps = steps;
    this.extraData = extraData;
  }

  public InterstitialNUXFetchResult() {
    this.steps = null;
    this.extraData = null;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(steps);
    dest.writeMap(extraData);
  }

  public InterstitialNUXFetchResult(Parcel source) {
    // Steps are read with NuxStep's class loader so the Parcel can rebuild the elements, then
    // frozen in an ImmutableList. extraData is refilled into a new mutable HashMap rather than an
    // immutable copy.
    this.steps = ImmutableList.copyOf(source.readArrayList(NuxStep.class.getClassLoader()));
    this.extraData = Maps.newHashMap();
    source.readMap(extraData, Map.class.getClassLoader());
  }

  public static final Parcelable.Creator<InterstitialNUXFetchResult> CREATOR
      = new Parcelable.Creator<InterstitialNUXFetchResult>() {
    public InterstitialNUXFetchResult createFromParcel(Parcel in) {
      return new InterstitialNUXFetchResult(in);
    }

    public InterstitialNUXFetchResult[] newArray(int size) {
      return new InterstitialNUXFetchResult[size];
    }
  };
}
