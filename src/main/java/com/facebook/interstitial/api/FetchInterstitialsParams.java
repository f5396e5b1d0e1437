/*
 * Carries the interstitial ids and types to fetch and turns them into the FQL query that
 * FetchInterstitialsMethod sends. Both lists go through a Parcel as the id list, then the type
 * list. The private Parcel constructor, reached through CREATOR, reads them back in that order
 * into immutable copies.
 */
package com.facebook.interstitial.api;

import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.common.util.SqlUtil;
import com.facebook.common.util.StringUtil;
import com.google.common.collect.ImmutableList;

import javax.annotation.concurrent.Immutable;

@Immutable
public class FetchInterstitialsParams implements Parcelable {
  private static final String TABLE = "user_nux_status";
  /**
   * These column names match the JSON property names on FetchInterstitialResult, so each selected
   * row binds to its fields.
   */
  private static final String FIELDS = "rank, nux_id, nux_type, nux_data, nux_triggers";

  private final ImmutableList<String> mInterstitialIdList;
  private final ImmutableList<String> mInterstitialTypeList;

  /**
   * Id-only form; the type list is set to empty rather than null, so toFqlQuery still has a list
   * to format.
   */
  public FetchInterstitialsParams(
      ImmutableList<String> interstitialIdList) {
    mInterstitialIdList = interstitialIdList;
    mInterstitialTypeList = ImmutableList.of();
  }

  public FetchInterstitialsParams(
      ImmutableList<String> interstitialIdList,
      ImmutableList<String> interstitialTypeList) {
    mInterstitialIdList = interstitialIdList;
    mInterstitialTypeList = interstitialTypeList;
  }

  private FetchInterstitialsParams(Parcel source) {
    mInterstitialIdList = ImmutableList.copyOf(source.readArrayList(String.class.getClassLoader()));
    mInterstitialTypeList = ImmutableList.copyOf(source
        .readArrayList(String.class.getClassLoader()));
  }

  public ImmutableList<String> getInterstitialIdList() {
    return mInterstitialIdList;
  }

  public ImmutableList<String> getInterstitialTypeList() {
    return mInterstitialTypeList;
  }

  public int describeContents() {
    return 0;
  }

  public void writeToParcel(Parcel dest, int flags) {
    dest.writeList(mInterstitialIdList);
    dest.writeList(mInterstitialTypeList);
  }

  public static final Parcelable.Creator<FetchInterstitialsParams> CREATOR = new Parcelable.Creator<FetchInterstitialsParams>() {
    public FetchInterstitialsParams createFromParcel(Parcel in) {
      return new FetchInterstitialsParams(in);
    }

    public FetchInterstitialsParams[] newArray(int size) {
      return new FetchInterstitialsParams[size];
    }
  };

  /**
   * The two IN clauses are joined with OR, so a row matches when either its id or its type is
   * listed. The query selects the five FIELDS from user_nux_status where nux_id is in the
   * formatted id list or nux_type is in the formatted type list.
   */
  public String toFqlQuery() {
    String idInClause = SqlUtil.formatInClause(mInterstitialIdList);
    String typeInClause = SqlUtil.formatInClause(mInterstitialTypeList);
    String query = StringUtil.formatStrLocaleSafe(
        "SELECT %s FROM %s WHERE nux_id IN %s OR nux_type IN %s", FIELDS, TABLE,
        idInClause, typeInClause);
    return query;
  }
}
