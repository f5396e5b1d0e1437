/*
 * Looks up an activity of this app's own package by class name and turns it into a ShortcutInfo
 * whose intent starts that exact component in a new task. The title is the activity's label from
 * the package manager and the icon comes from IconCache.getFullResIcon through
 * Utilities.createIconBitmap. A class the package manager doesn't know is logged as a warning and
 * yields null instead of a shortcut.
 */
package com.facebook.dash.launchables.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import com.facebook.dash.launchables.util.Utilities;
import com.facebook.debug.log.BLog;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Builds the shortcuts to this app's own activities that the default shortcut lists name with
 * is_internal, by class name.
 */
public class InternalShortcutsBuilder {
  private static final Class<?> TAG = InternalShortcutsBuilder.class;

  private final Context mContext;
  private final IconCache mIconCache;

  @Inject
  public InternalShortcutsBuilder(Context context, IconCache iconCache) {
    mContext = context;
    mIconCache = iconCache;
  }

  /**
   * @return the shortcut, or null if this app has no such activity.
   */
  @Nullable
  public ShortcutInfo buildShortcut(String className) {
    // The package is always this app's, so className must be the full class name for the lookup to
    // find it.
    ComponentName component = new ComponentName(mContext.getPackageName(), className);
    PackageManager packageManager = mContext.getPackageManager();
    ActivityInfo info;
    try {
      info = packageManager.getActivityInfo(component, 0);
    } catch (PackageManager.NameNotFoundException e) {
      BLog.w(TAG, "No internal activity " + className);
      return null;
    }
    ShortcutInfo shortcutInfo = new ShortcutInfo();
    shortcutInfo.title = info.loadLabel(packageManager).toString();
    shortcutInfo.intent = new Intent(Intent.ACTION_MAIN);
    shortcutInfo.intent.setComponent(component);
    shortcutInfo.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // getFullResIcon falls back to the default drawable, so a shortcut that is returned always has
    // an icon.
    shortcutInfo.icon = Utilities.createIconBitmap(mIconCache.getFullResIcon(info), mContext);
    return shortcutInfo;
  }
}
