package com.facebook.common.manifest;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class ManifestReader {

  private final Context mContext;

  @Inject
  public ManifestReader(Context context) {
    mContext = context;
  }

  /**
   * Read a particular meta-data field as a string, converting from non-string types.
   * @param key The android.name key of the meta-data element
   * @return String value if key is found and cast, otherwise null
   */
  public @Nullable String getMetaDataValueForKey(String key) {
    // Reads this application's own manifest.
    return getMetaDataValueForKey(key, mContext.getPackageName());
  }

  public @Nullable String getMetaDataValueForKey(String key, String packageName) {
    ApplicationInfo appInfo;
    try {
      // GET_META_DATA is required; without it ApplicationInfo.metaData is left null.
      appInfo = mContext.getPackageManager().getApplicationInfo(
          packageName,
          PackageManager.GET_META_DATA);
    } catch (PackageManager.NameNotFoundException ex) {
      Log.e(ManifestReader.class.getName(), "Error reading <meta-data> from AndroidManifest.xml.",
          ex);
      // A missing package is logged and treated the same as an absent key.
      return null;
    }

    if (appInfo == null || appInfo.metaData == null) {
      return null;
    }

    Object value = appInfo.metaData.get(key);
    // Non-string values are converted with toString, e.g. an integer 42 becomes "42".
    return value == null ? null : value.toString();
  }
}
