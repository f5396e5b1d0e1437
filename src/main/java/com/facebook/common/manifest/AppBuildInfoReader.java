package com.facebook.common.manifest;

import android.content.Context;
import android.content.pm.PackageManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.inject.Inject;

/**
 * Reads the build's description from the app's manifest meta-data. The build time is the
 * "com.facebook.build_time" value (milliseconds UTC); without it, the time the package was last
 * installed or updated stands for it. The Pacific time string is "com.facebook.build_time_pacific"
 * or, without it, the build time written in America/Los_Angeles.
 */
public class AppBuildInfoReader {
  static final String GIT_HASH_KEY = "com.facebook.build_git_hash";
  static final String GIT_BRANCH_KEY = "com.facebook.build_git_branch";
  static final String BUILD_TIME_KEY = "com.facebook.build_time";
  static final String BUILD_TIME_PACIFIC_KEY = "com.facebook.build_time_pacific";

  private final Context mContext;
  private final ManifestReader mManifestReader;

  @Inject
  public AppBuildInfoReader(Context context, ManifestReader manifestReader) {
    mContext = context;
    mManifestReader = manifestReader;
  }

  /**
   * The git values are null when the manifest does not carry them.
   */
  public AppBuildInfo getAppBuildInfo() {
    long buildTime = readBuildTime();
    String pacificTime = mManifestReader.getMetaDataValueForKey(BUILD_TIME_PACIFIC_KEY);
    if (pacificTime == null) {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss z", Locale.US);
      format.setTimeZone(TimeZone.getTimeZone("America/Los_Angeles"));
      pacificTime = format.format(new Date(buildTime));
    }
    return new AppBuildInfo(
        mManifestReader.getMetaDataValueForKey(GIT_HASH_KEY),
        mManifestReader.getMetaDataValueForKey(GIT_BRANCH_KEY),
        buildTime,
        pacificTime);
  }

  private long readBuildTime() {
    String value = mManifestReader.getMetaDataValueForKey(BUILD_TIME_KEY);
    if (value != null) {
      try {
        return Long.parseLong(value);
      } catch (NumberFormatException e) {
        // not a number; use the package's time below
      }
    }
    try {
      return mContext.getPackageManager()
          .getPackageInfo(mContext.getPackageName(), 0)
          .lastUpdateTime;
    } catch (PackageManager.NameNotFoundException e) {
      return 0;
    }
  }
}
