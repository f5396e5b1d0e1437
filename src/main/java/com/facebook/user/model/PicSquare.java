package com.facebook.user.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.common.json.AutoGenJsonDeserializer;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.annotation.concurrent.Immutable;

@JsonDeserialize(using = PicSquareDeserializer.class)
@AutoGenJsonDeserializer
@Immutable
public class PicSquare implements Parcelable {
  private static final Comparator<PicSquareUrlWithSize> sComparator =
      new Comparator<PicSquareUrlWithSize>() {
        @Override
        public int compare(PicSquareUrlWithSize a, PicSquareUrlWithSize b) {
          // Ascending by size; a difference of two non-negative ints cannot overflow.
          return a.size - b.size;
        }
      };

  @JsonProperty("picSquareUrls")
  private final ImmutableList<PicSquareUrlWithSize> mPicSquareUrlsWithSizes;

  /**
   * Create a PicSquare with a non-empty list of URLs pointing to images of different sizes.
   * The URLs are stored sorted by increasing size.
   */
  public PicSquare(ImmutableList<PicSquareUrlWithSize> picSquareUrlsWithSizes) {
    // An empty list is rejected, because getBestUrlForSize relies on a last element existing.
    Preconditions.checkArgument(!picSquareUrlsWithSizes.isEmpty());

    // Sorts a mutable copy because the caller's list is immutable.
    List<PicSquareUrlWithSize> picSquareUrls = Lists.newArrayList(picSquareUrlsWithSizes);
    Collections.sort(picSquareUrls, sComparator);
    mPicSquareUrlsWithSizes = ImmutableList.copyOf(picSquareUrls);
  }

  /**
   * Zero arg constructor for JSON deserialization.
   */
  @SuppressWarnings("unused")
  private PicSquare() {
    // Stays null until the JSON deserializer sets the field by reflection.
    mPicSquareUrlsWithSizes = null;
  }

  // PARCELABLE IMPLEMENTATION

  public static final Creator<PicSquare> CREATOR = new Creator<PicSquare>() {
    @Override
    public PicSquare createFromParcel(Parcel source) {
      return new PicSquare(source);
    }

    @Override
    public PicSquare[] newArray(int size) {
      return new PicSquare[size];
    }
  };

  /**
   * Restores the list in the order writeToParcel wrote it, which is the already-sorted order.
   */
  private PicSquare(Parcel source) {
    mPicSquareUrlsWithSizes = ImmutableList.copyOf(
        source.readArrayList(PicSquareUrlWithSize.class.getClassLoader()));
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(mPicSquareUrlsWithSizes);
  }

  // OTHER FUNCTIONS

  /**
   * Get the smallest picture size that will be equal to or larger than sizeHint,
   * or the largest one if none is.
   */
  public PicSquareUrlWithSize getBestUrlForSize(int sizeHint) {
    // Walks sizes in ascending order; e.g. with sizes 50, 100 and 200, a hint of 80 returns 100
    // and a hint of 300 returns 200.
    for (PicSquareUrlWithSize picSquare : mPicSquareUrlsWithSizes) {
      if (sizeHint <= picSquare.size) {
        return picSquare;
      }
    }
    // The hint exceeds every size, so the largest entry, last after sorting, is returned.
    return mPicSquareUrlsWithSizes.get(mPicSquareUrlsWithSizes.size() - 1);
  }

  /**
   * Get the list of available URLs. The first URL in the list is for the smallest image.
   */
  public ImmutableList<PicSquareUrlWithSize> getAllUrls() {
    return mPicSquareUrlsWithSizes;
  }
}
