package com.facebook.base.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import javax.annotation.Nullable;

/**
 * The FbBroadcastManager over the system's broadcasts. With a package name, sent broadcasts reach
 * only that package's processes; without one, any app may receive them.
 */
public class ContextFbBroadcastManager extends FbBroadcastManager {
  private final Context mContext;
  @Nullable private final String mPackageName;

  public ContextFbBroadcastManager(Context context, @Nullable String packageName) {
    mContext = context;
    mPackageName = packageName;
  }

  @Override
  public void sendBroadcast(Intent intent) {
    if (mPackageName != null) {
      intent.setPackage(mPackageName);
    }
    mContext.sendBroadcast(intent);
  }

  @Override
  protected void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      // From Android 13 a receiver of app broadcasts says whether other apps may reach it.
      mContext.registerReceiver(
          receiver,
          filter,
          mPackageName != null ? Context.RECEIVER_NOT_EXPORTED : Context.RECEIVER_EXPORTED);
    } else {
      mContext.registerReceiver(receiver, filter);
    }
  }

  @Override
  protected void unregisterReceiver(BroadcastReceiver receiver) {
    mContext.unregisterReceiver(receiver);
  }
}
