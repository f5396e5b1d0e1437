/*
 * Keeps the list of launcher activities, one entry per component, and three change lists that grow
 * as add, removePackage and updatePackage alter it; only clear empties all four. The package
 * methods ask the package manager for the ACTION_MAIN and CATEGORY_LAUNCHER activities of one
 * package, compare them with the list, and evict entries from the shared IconCache as they go. The
 * ForTest variants change the same lists without querying the package manager.
 */
package com.facebook.dash.launchables.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.google.common.collect.Lists;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The launcher activities of the installed apps, and the ones added, removed and modified since
 * the model last took those lists.
 */
class AllAppsList {
  private final IconCache mIconCache;
  /**
   * getData returns this same list, not a copy, so callers see and can change it directly.
   */
  private final ArrayList<ApplicationInfo> mData = Lists.newArrayList();

  /**
   * add appends here each entry it puts into mData; nothing in this class takes entries out of
   * these change lists except clear.
   */
  ArrayList<ApplicationInfo> added = Lists.newArrayList();
  /**
   * Entries stay here after leaving mData.
   */
  ArrayList<ApplicationInfo> removed = Lists.newArrayList();
  ArrayList<ApplicationInfo> modified = Lists.newArrayList();

  AllAppsList(IconCache iconCache) {
    mIconCache = iconCache;
  }

  ArrayList<ApplicationInfo> getData() {
    return mData;
  }

  /**
   * Adds the app unless its component is listed already.
   */
  void add(ApplicationInfo info) {
    // The duplicate check is a linear scan over mData, so adding n apps costs on the order of n
    // squared comparisons; a duplicate is dropped without touching added.
    if (find(info.componentName) != null) {
      return;
    }
    mData.add(info);
    added.add(info);
  }

  void clear() {
    mData.clear();
    added.clear();
    removed.clear();
    modified.clear();
  }

  void addPackage(Context context, String packageName) {
    PackageManager packageManager = context.getPackageManager();
    // A fresh LabelCache is made for each call and shared by all activities of the package.
    LabelCache labelCache = new LabelCache();
    for (ResolveInfo info : findActivitiesForPackage(context, packageName)) {
      add(new ApplicationInfo(packageManager, info, mIconCache, labelCache));
    }
  }

  void removePackage(String packageName) {
    Iterator<ApplicationInfo> iterator = mData.iterator();
    while (iterator.hasNext()) {
      ApplicationInfo info = iterator.next();
      // Matching on package name alone removes every activity of the package; removing through the
      // iterator avoids a ConcurrentModificationException during the loop.
      if (packageName.equals(info.componentName.getPackageName())) {
        removed.add(info);
        mIconCache.remove(info.componentName);
        iterator.remove();
      }
    }
  }

  /**
   * Drops the package's activities that are gone, reloads the title and icon of those that stay
   * and adds the new ones.
   */
  void updatePackage(Context context, String packageName) {
    // Queried once; both passes below work from this one list.
    List<ResolveInfo> matches = findActivitiesForPackage(context, packageName);
    Iterator<ApplicationInfo> iterator = mData.iterator();
    while (iterator.hasNext()) {
      ApplicationInfo info = iterator.next();
      // Example: if a package is listed with activities A and B and now exposes B and C, A is
      // removed here, then below B is refreshed and marked modified and C is added.
      if (packageName.equals(info.componentName.getPackageName())
          && !containsComponent(matches, info.componentName)) {
        removed.add(info);
        mIconCache.remove(info.componentName);
        iterator.remove();
      }
    }
    PackageManager packageManager = context.getPackageManager();
    LabelCache labelCache = new LabelCache();
    for (ResolveInfo match : matches) {
      ComponentName component = LaunchablesModel.getComponentNameFromResolveInfo(match);
      ApplicationInfo info = find(component);
      if (info == null) {
        add(new ApplicationInfo(packageManager, match, mIconCache, labelCache));
      } else {
        // The cached entry is evicted before getTitleAndIcon refreshes info from the new match.
        mIconCache.remove(component);
        mIconCache.getTitleAndIcon(info, match, labelCache);
        // An app can be in both added and modified if it was added earlier with no clear in
        // between.
        modified.add(info);
      }
    }
  }

  /**
   * Adds an app for the package without asking the package manager: titled by the package name,
   * with the default icon.
   */
  void addPackageForTest(Context context, String packageName) {
    ApplicationInfo info = new ApplicationInfo();
    // The activity name is the package name too, so removePackage and updatePackageForTest find it
    // by package.
    info.componentName = new ComponentName(packageName, packageName);
    info.title = packageName;
    info.intent = new Intent(Intent.ACTION_MAIN);
    info.intent.addCategory(Intent.CATEGORY_LAUNCHER);
    info.intent.setComponent(info.componentName);
    info.iconBitmap = mIconCache.getIcon(info.intent);
    add(info);
  }

  void removePackageForTest(String packageName) {
    removePackage(packageName);
  }

  /**
   * Reports the package's listed apps as modified without reloading them.
   */
  void updatePackageForTest(Context context, String packageName) {
    for (ApplicationInfo info : mData) {
      if (packageName.equals(info.componentName.getPackageName())) {
        modified.add(info);
      }
    }
  }

  private ApplicationInfo find(ComponentName component) {
    for (ApplicationInfo info : mData) {
      // ComponentName.equals compares both package and class names.
      if (info.componentName.equals(component)) {
        return info;
      }
    }
    return null;
  }

  private static boolean containsComponent(List<ResolveInfo> infos, ComponentName component) {
    for (ResolveInfo info : infos) {
      if (LaunchablesModel.getComponentNameFromResolveInfo(info).equals(component)) {
        return true;
      }
    }
    return false;
  }

  private static List<ResolveInfo> findActivitiesForPackage(Context context, String packageName) {
    Intent mainIntent = new Intent(Intent.ACTION_MAIN);
    mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
    mainIntent.setPackage(packageName);
    List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(mainIntent, 0);
    // A null result becomes an empty list, so callers need no check; in updatePackage that removes
    // every listed activity of the package.
    return apps != null ? apps : new ArrayList<ResolveInfo>();
  }
}
