/*
 * Asks PackageManager which activities resolve an intent and keeps those whose package
 * checkSignatures reports as signed like this app's package. The result is a new list; an intent
 * that resolves nowhere, or only to other signers, gives an empty one.
 */
package com.facebook.content;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Finds the activities that an intent may safely be sent to: those of packages signed with this
 * app's signature.
 */
public class SecureContextHelperUtil {
  private final PackageManager mPackageManager;
  private final ApplicationInfo mApplicationInfo;

  public SecureContextHelperUtil(PackageManager packageManager, ApplicationInfo applicationInfo) {
    mPackageManager = packageManager;
    mApplicationInfo = applicationInfo;
  }

  public Iterable<ActivityInfo> getSafeActivitiesForIntent(Intent intent) {
    List<ActivityInfo> safeActivities = Lists.newArrayList();
    // Flags 0 adds no MATCH_DEFAULT_ONLY filter, so activities lacking the default category are
    // listed too.
    List<ResolveInfo> resolveInfos = mPackageManager.queryIntentActivities(intent, 0);
    for (ResolveInfo resolveInfo : resolveInfos) {
      ActivityInfo activityInfo = resolveInfo.activityInfo;
      // Entries without activityInfo are skipped.
      if (activityInfo != null && isSignedLikeThisApp(activityInfo.packageName)) {
        safeActivities.add(activityInfo);
      }
    }
    return safeActivities;
  }

  private boolean isSignedLikeThisApp(String packageName) {
    return mPackageManager.checkSignatures(mApplicationInfo.packageName, packageName) ==
        PackageManager.SIGNATURE_MATCH;
  }
}
