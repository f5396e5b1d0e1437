/*
 * Reads and clears this package's preferred-activity entries through the package manager.
 * getCurrentAppHoldsHomeDefault reports whether any of the package's preferred filters has both
 * the MAIN action and the HOME category. releaseDefaultIntents drops every preferred activity
 * recorded for the package.
 */
package com.facebook.home.intent;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class HomeAppIntentOwnershipHelper {

  private final Context mContext;
  private final PackageManager mPackageManager;

  public HomeAppIntentOwnershipHelper(Context context, PackageManager packageManager) {
    mContext = context;
    mPackageManager = packageManager;
  }

  public boolean getCurrentAppHoldsHomeDefault() {
    List<IntentFilter> allFilters = new ArrayList<IntentFilter>();
    List<ComponentName> blacklist = new ArrayList<ComponentName>();
    // The query is limited to this package's name and fills allFilters with its preferred filters;
    // if there are none, the result stays false.
    int status = mPackageManager.getPreferredActivities(allFilters, blacklist, mContext.getPackageName());
    boolean currentComponentHoldsIntent = false;

    if(status > 0 || blacklist.size() > 0 || allFilters.size() > 0) {
      for(IntentFilter filter: allFilters) {
        currentComponentHoldsIntent |=
            filter.hasCategory(Intent.CATEGORY_HOME) && filter.hasAction(Intent.ACTION_MAIN);
        // Stops at the first filter that has both HOME and MAIN, because the OR-assigned flag
        // cannot turn false once it is set.
        if(currentComponentHoldsIntent) break;
      }
    }
    return currentComponentHoldsIntent;
  }

  public void releaseDefaultIntents() {
    mPackageManager.clearPackagePreferredActivities(mContext.getPackageName());
  }
}
