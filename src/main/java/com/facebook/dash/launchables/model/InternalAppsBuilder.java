/*
 * Turns the given default launcher component into an ApplicationInfo whose intent starts that
 * component as a HOME activity in a new task, titled and drawn from this app's own resources.
 */
package com.facebook.dash.launchables.model;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.facebook.R;
import com.facebook.bitmaps.FbBitmapFactory;
import com.facebook.dash.launchables.util.Utilities;
import com.facebook.home.redirect.MainAppHelper;

/**
 * Builds the entries of the apps view that are no installed app, such as "More", which opens the
 * device's own launcher.
 */
public class InternalAppsBuilder {
  private final Context mContext;
  private final ComponentName mDefaultLauncherComponentName;

  public InternalAppsBuilder(
      Context context,
      IconCache iconCache,
      LabelCache labelCache,
      ComponentName defaultLauncherComponentName,
      ComponentName settingsComponentName,
      MainAppHelper mainAppHelper) {
    mContext = context;
    mDefaultLauncherComponentName = defaultLauncherComponentName;
  }

  /**
   * Each call builds a fresh ApplicationInfo and decodes the icon again; componentName and the
   * intent's component are the same launcher name.
   */
  public ApplicationInfo buildMoreAppInfo() {
    ApplicationInfo info = new ApplicationInfo();
    info.title = mContext.getString(R.string.more_icon_title);
    info.componentName = mDefaultLauncherComponentName;
    info.intent = new Intent(Intent.ACTION_MAIN);
    info.intent.addCategory(Intent.CATEGORY_HOME);
    info.intent.setComponent(mDefaultLauncherComponentName);
    // setFlags replaces any flags with FLAG_ACTIVITY_NEW_TASK, which an activity started from
    // outside an activity context needs.
    info.intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    // The decoded resource goes through Utilities.createIconBitmap, the same step IconCache uses
    // for activity icons.
    info.iconBitmap = Utilities.createIconBitmap(
        FbBitmapFactory.decodeResource(mContext.getResources(), R.drawable.more_icon), mContext);
    return info;
  }
}
