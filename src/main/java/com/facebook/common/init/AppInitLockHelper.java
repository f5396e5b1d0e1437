package com.facebook.common.init;

import android.content.Context;

import com.facebook.inject.FbInjector;

/**
 * Looks up AppInitLock in a given context, and waits for initialization to be complete.
 */
public class AppInitLockHelper {

  public static void waitForInitialization(Context context) {
    FbInjector fbInjector = FbInjector.get(context);
    // This is the same singleton lock that AppInitCompleteInitializer releases when initialization
    // completes.
    AppInitLock appInitLock = fbInjector.getInstance(AppInitLock.class);
    appInitLock.waitForInitialization();
  }
}
