/*
 * Lists the activities that can create a launcher shortcut and wraps each one as a ShortcutInfo.
 * It asks the PackageManager for handlers of ACTION_CREATE_SHORTCUT in the default category. It
 * then maps each result to an ApplicationInfo whose intent targets that handler, with the title
 * and icon filled through the shared icon and label caches.
 */
package com.facebook.dash.launchables.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.IconCache;
import com.facebook.dash.launchables.model.LabelCache;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.google.common.base.Function;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class CreateShortcutHelper {
  private static final Class<?> TAG = CreateShortcutHelper.class;

  private final Context mContext;
  private final LabelCache mLabelCache;
  private final IconCache mIconCache;

  @Inject
  public CreateShortcutHelper(
      Context context,
      LabelCache labelCache,
      IconCache iconCache) {
    mContext = Preconditions.checkNotNull(context);
    mLabelCache = Preconditions.checkNotNull(labelCache);
    mIconCache = Preconditions.checkNotNull(iconCache);
  }

  public List<ShortcutInfo> getShortcutInfoList() {
    PackageManager manager = mContext.getPackageManager();
    Intent mainIntent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
    mainIntent.addCategory(Intent.CATEGORY_DEFAULT);
    List<ResolveInfo> resolveInfoList = manager.queryIntentActivities(mainIntent, 0);

    // Lists.transform returns a lazy view backed by resolveInfoList, so apply runs each time an
    // element is read rather than once here.
    return Lists.transform(resolveInfoList, new Function<ResolveInfo, ShortcutInfo>() {
      @Override
      public ShortcutInfo apply(@Nullable ResolveInfo resolveInfo) {
        String packageName =
            resolveInfo.activityInfo.applicationInfo.packageName;

        // Create a fake app info object to store delegate data.
        ApplicationInfo info = new ApplicationInfo();
        info.componentName = new ComponentName(packageName, resolveInfo.activityInfo.name);
        // The intent keeps the create-shortcut action and is pinned by component to this one
        // activity, so firing it reaches only that handler.
        info.intent = new Intent(Intent.ACTION_CREATE_SHORTCUT);
        info.intent.setComponent(info.componentName);
        // info goes to the icon cache with the resolve result and label cache only after its
        // component and intent are set; the ShortcutInfo is then built from it.
        mIconCache.getTitleAndIcon(info, resolveInfo, mLabelCache);
        return new ShortcutInfo(info);
      }
    });
  }
}
