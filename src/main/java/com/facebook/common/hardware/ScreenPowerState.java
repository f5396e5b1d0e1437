/*
 * Reports whether the screen is on through PowerManager and fans the system's screen-on and
 * screen-off broadcasts out to listeners. The receiver is registered on the application context
 * when the first listener is added and unregistered when the last is removed. Broadcasts go to a
 * snapshot of the listener list, so listeners may add or remove themselves during a callback.
 */
package com.facebook.common.hardware;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.google.common.collect.Lists;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Whether the screen is on, and listeners told when it turns on or off. It listens for the
 * screen broadcasts only while it has listeners; they are told on the main thread.
 */
@Singleton
public class ScreenPowerState {

  public interface PowerChangeListener {
    void onScreenOn();

    void onScreenOff();
  }

  private final Context mContext;
  private final PowerManager mPowerManager;
  private final List<PowerChangeListener> mListeners = Lists.newArrayList();

  private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      // The filter holds only the two screen actions, so anything other than SCREEN_ON is treated
      // as screen off.
      boolean screenOn = Intent.ACTION_SCREEN_ON.equals(intent.getAction());
      for (PowerChangeListener listener : getListeners()) {
        if (screenOn) {
          listener.onScreenOn();
        } else {
          listener.onScreenOff();
        }
      }
    }
  };

  @Inject
  public ScreenPowerState(Context context, PowerManager powerManager) {
    mContext = context.getApplicationContext();
    mPowerManager = powerManager;
  }

  @SuppressWarnings("deprecation")
  public boolean isScreenOn() {
    return mPowerManager.isScreenOn();
  }

  public synchronized void addListener(PowerChangeListener listener) {
    if (mListeners.isEmpty()) {
      IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
      filter.addAction(Intent.ACTION_SCREEN_OFF);
      mContext.registerReceiver(mReceiver, filter);
    }
    // Duplicates are kept, so a listener added twice is called twice and needs two removals before
    // the receiver is dropped.
    mListeners.add(listener);
  }

  public synchronized void removeListener(PowerChangeListener listener) {
    // Unregisters only when the listener was present and was the last one, so removing an unknown
    // listener from an empty list does not unregister.
    if (mListeners.remove(listener) && mListeners.isEmpty()) {
      mContext.unregisterReceiver(mReceiver);
    }
  }

  private synchronized List<PowerChangeListener> getListeners() {
    // Copied under the lock so onReceive iterates without holding it and without concurrent
    // modification.
    return Lists.newArrayList(mListeners);
  }
}
