/*
 * Lists feed services, each holding an alias, an app id and a display label. Two static maps,
 * filled when the class loads, look a service up by alias or by app id. toString returns the
 * label, so toStringArray gives labels in declaration order.
 */
package com.facebook.dash.appfeedmodel;

import com.google.common.collect.Maps;

import java.util.Locale;
import java.util.Map;

public enum FeedServiceType {
  // The order of these declarations decides the order returned by toStringArray().
  FACEBOOK ("NEWS FEED", "4748854339", "Facebook"),
  INSTAGRAM ("INSTAGRAM", "124024574287414", "Instagram"),
  TUMBLR ("TUMBLR", "48119224995", "Tumblr"),
  PINTEREST ("PINTEREST", "274266067164", "Pinterest"),
  FLICKR ("FLICKR", "137206539707334", "Flickr"),
  OTHER ("", "", "Other");

  private static final Map<String,FeedServiceType> sLookup = Maps.newHashMap();
  private static final Map<String,FeedServiceType> sIdLookup = Maps.newHashMap();
  static {
    for (FeedServiceType serviceType: FeedServiceType.values()) {
      // Aliases and app ids must stay unique, since a later entry with the same key overwrites the
      // earlier one in the map.
      sLookup.put(serviceType.getAlias(), serviceType);
      sIdLookup.put(serviceType.getAppId(), serviceType);
    }
  }

  private final String mAlias;
  private final String mAppId;
  private final String mLabel;

  private FeedServiceType(String alias, final String appId, String label) {
    mAlias = alias;
    mAppId = appId;
    mLabel = label;
  }

  public static String[] toStringArray() {
    String[] vals = new String[FeedServiceType.values().length];
    for (int i = 0; i < FeedServiceType.values().length; i++) {
      vals[i] = FeedServiceType.values()[i].toString();
    }
    return vals;
  }

  public static FeedServiceType getEnum(String alias) {
    // Only the input is upper-cased, so "instagram" matches INSTAGRAM. A null alias throws
    // NullPointerException, and an unknown alias returns null.
    alias = alias.toUpperCase(Locale.US);
    if (sLookup.containsKey(alias)) {
      return sLookup.get(alias);
    }
    return null;
  }

  public static FeedServiceType getEnumFromId(String appId) {
    // App ids match exactly, with no case folding, and an unknown id returns null.
    if (sIdLookup.containsKey(appId)) {
      return sIdLookup.get(appId);
    }
    return null;
  }

  public String getAppId() {
    return mAppId;
  }

  public String getAlias() {
    return mAlias;
  }

  @Override
  public String toString() {
    return mLabel;
  }

}
