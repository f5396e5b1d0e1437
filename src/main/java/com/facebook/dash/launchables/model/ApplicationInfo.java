package com.facebook.dash.launchables.model;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;

import com.facebook.debug.log.BLog;

import java.util.List;

/**
 * A launcher activity of an installed app, as the apps view lists it (itemType 0).
 */
public class ApplicationInfo extends ItemInfo {
  /**
   * Set when the app is not part of the system image, so the user may uninstall it.
   */
  static final int DOWNLOADED_FLAG = 1;

  public CharSequence title;
  public Intent intent;
  public ComponentName componentName;
  public Bitmap iconBitmap;
  int flags;

  public ApplicationInfo() {
    itemType = 0;
  }

  /**
   * Takes the title and icon from the caches, loading them there on a miss.
   */
  public ApplicationInfo(PackageManager pm, ResolveInfo info, IconCache iconCache,
      LabelCache labelCache) {
    this();
    componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setComponent(componentName);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    try {
      PackageInfo packageInfo = pm.getPackageInfo(info.activityInfo.packageName, 0);
      if ((packageInfo.applicationInfo.flags & android.content.pm.ApplicationInfo.FLAG_SYSTEM)
          == 0) {
        flags |= DOWNLOADED_FLAG;
      }
    } catch (PackageManager.NameNotFoundException e) {
      BLog.d(ApplicationInfo.class, "PackageManager.getPackageInfo failed for " +
          info.activityInfo.packageName);
    }
    iconCache.getTitleAndIcon(this, info, labelCache);
  }

  public boolean isDownloadedApp() {
    return (flags & DOWNLOADED_FLAG) != 0;
  }

  public String getPackageName() {
    return componentName.getPackageName();
  }

  @Override
  public String toString() {
    return "ApplicationInfo(title=" + title + " component=" + componentName + ")";
  }

  public static void dumpApplicationInfoList(Class<?> tag, String label,
      List<ApplicationInfo> list) {
    BLog.d(tag, label + " size=" + list.size());
    for (ApplicationInfo info : list) {
      BLog.d(tag, "   title=\"" + info.title + "\" iconBitmap=" + info.iconBitmap);
    }
  }
}
