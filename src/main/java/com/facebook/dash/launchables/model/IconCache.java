/*
 * Keeps each activity's title and icon bitmap in one map keyed by ComponentName, guarded by this
 * object's lock. Every getter that fills the map goes through cacheLocked, which on a miss takes
 * the title from a LabelCache when one is given and holds it, or loads it from the ResolveInfo and
 * stores it back, then builds the bitmap from getFullResIcon. The full-resolution lookups fall
 * back to the injected default drawable when the package's resources or its icon resource can't be
 * found. remove and flush drop entries so the next lookup loads them again.
 */
package com.facebook.dash.launchables.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.facebook.dash.launchables.annotations.DefaultFullResActivityDrawable;
import com.facebook.dash.launchables.annotations.DefaultIconForIconCache;
import com.facebook.dash.launchables.util.Utilities;
import com.google.common.collect.Maps;

import java.util.Map;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * The titles and icon bitmaps of activities, by component, loaded from their packages on first
 * use. An activity that cannot be resolved gets the default icon.
 */
@Singleton
public class IconCache {
  private final Context mContext;
  private final PackageManager mPackageManager;
  private final Bitmap mDefaultIcon;
  private final Drawable mDefaultFullResDrawable;
  /**
   * Only touched from synchronized methods; cacheLocked relies on its callers holding the lock.
   */
  private final Map<ComponentName, CacheEntry> mCache = Maps.newHashMap();

  private static class CacheEntry {
    Bitmap icon;
    CharSequence title;
  }

  @Inject
  public IconCache(
      Context context,
      @DefaultIconForIconCache Bitmap defaultIcon,
      @DefaultFullResActivityDrawable Drawable defaultFullResDrawable) {
    mContext = context;
    mPackageManager = context.getPackageManager();
    mDefaultIcon = defaultIcon;
    mDefaultFullResDrawable = defaultFullResDrawable;
  }

  public Drawable getFullResIcon(Resources resources, int iconId) {
    Drawable drawable;
    try {
      // Both a NotFoundException and a null drawable end up as the default drawable.
      drawable = resources.getDrawable(iconId);
    } catch (Resources.NotFoundException e) {
      drawable = null;
    }
    return drawable != null ? drawable : mDefaultFullResDrawable;
  }

  public Drawable getFullResIcon(ActivityInfo info) {
    Resources resources;
    try {
      resources = mPackageManager.getResourcesForApplication(info.applicationInfo);
    } catch (PackageManager.NameNotFoundException e) {
      resources = null;
    }
    int iconId = info.getIconResource();
    // An icon resource id of 0 means there is no icon to load, so the default is used without
    // touching the resources.
    if (resources != null && iconId != 0) {
      return getFullResIcon(resources, iconId);
    }
    return mDefaultFullResDrawable;
  }

  /**
   * Fills in the application's title and icon.
   */
  public synchronized void getTitleAndIcon(ApplicationInfo application, ResolveInfo info,
      LabelCache labelCache) {
    // The entry is keyed by application.componentName; once cached, a later call with a different
    // ResolveInfo gets the stored title and icon.
    CacheEntry entry = cacheLocked(application.componentName, info, labelCache);
    application.title = entry.title;
    application.iconBitmap = entry.icon;
  }

  /**
   * The icon of the activity the intent resolves to, or the default icon.
   */
  public synchronized Bitmap getIcon(Intent intent) {
    ComponentName component = intent.getComponent();
    ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
    // A missing component or an intent that resolves to nothing both give mDefaultIcon; no
    // LabelCache is passed, so a miss here loads the label without sharing it.
    if (component == null || resolveInfo == null) {
      return mDefaultIcon;
    }
    return cacheLocked(component, resolveInfo, null).icon;
  }

  public synchronized Bitmap getIcon(ComponentName component, ResolveInfo resolveInfo,
      LabelCache labelCache) {
    // Unlike getIcon(Intent), this returns null rather than the default icon when either argument
    // is null.
    if (component == null || resolveInfo == null) {
      return null;
    }
    return cacheLocked(component, resolveInfo, labelCache).icon;
  }

  public boolean isDefaultIcon(Bitmap icon) {
    // Compares by identity, so only the very default bitmap instance counts; an equal-looking copy
    // gives false.
    return mDefaultIcon == icon;
  }

  public synchronized void remove(ComponentName component) {
    // The LabelCache is left as it is, so a reload of this component still takes any label stored
    // there.
    mCache.remove(component);
  }

  public synchronized void flush() {
    mCache.clear();
  }

  private CacheEntry cacheLocked(ComponentName component, ResolveInfo info,
      LabelCache labelCache) {
    CacheEntry entry = mCache.get(component);
    if (entry == null) {
      entry = new CacheEntry();
      // Labels are keyed by the component derived from the ResolveInfo, which can differ from the
      // map key passed in.
      ComponentName key = LaunchablesModel.getComponentNameFromResolveInfo(info);
      if (labelCache != null && labelCache.containsKey(key)) {
        entry.title = labelCache.get(key);
      } else {
        entry.title = info.loadLabel(mPackageManager).toString();
        if (labelCache != null) {
          labelCache.put(key, entry.title);
        }
      }
      if (entry.title == null) {
        // Falls back to the activity's class name when no title was found.
        entry.title = info.activityInfo.name;
      }
      // The bitmap is built on every miss, even when the title came from the LabelCache.
      entry.icon = Utilities.createIconBitmap(getFullResIcon(info.activityInfo), mContext);
      mCache.put(component, entry);
    }
    return entry;
  }
}
