package com.facebook.prefs.shared;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.facebook.common.init.INeedInit;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.annotation.concurrent.GuardedBy;

/**
 * The app's preferences, kept in an Android SharedPreferences under PrefKey keys. Writes go
 * through an Editor; on commit the listeners registered for each changed key are told, on the UI
 * thread. init() loads the store and then runs the runnables that waited for it.
 */
public class FbSharedPreferences implements INeedInit {

  /**
   * Told when the value of a key it is registered for is written or removed.
   */
  public interface OnSharedPreferenceChangeListener {
    void onSharedPreferenceChanged(FbSharedPreferences fbSharedPreferences, PrefKey key);
  }

  private final SharedPreferences mSharedPreferences;
  private final Handler mUiThreadHandler = new Handler(Looper.getMainLooper());

  @GuardedBy("this")
  private final SetMultimap<PrefKey, OnSharedPreferenceChangeListener> mListeners =
      HashMultimap.create();

  @GuardedBy("this")
  private final List<Runnable> mOnInitializedRunnables = Lists.newArrayList();

  private volatile boolean mIsInitialized;

  public FbSharedPreferences(SharedPreferences sharedPreferences) {
    mSharedPreferences = sharedPreferences;
  }

  /**
   * Loads the stored values (reading any key waits until the store is read from disk), marks the
   * preferences initialized and runs the runnables registered until now, on this thread.
   */
  @Override
  public void init() {
    mSharedPreferences.getAll();
    List<Runnable> runnables;
    synchronized (this) {
      mIsInitialized = true;
      runnables = ImmutableList.copyOf(mOnInitializedRunnables);
      mOnInitializedRunnables.clear();
    }
    for (Runnable runnable : runnables) {
      runnable.run();
    }
  }

  public boolean isInitialized() {
    return mIsInitialized;
  }

  /**
   * Runs the runnable once the preferences are initialized: now, if they are already.
   */
  public void registerOnInitializedRunnable(Runnable runnable) {
    synchronized (this) {
      if (!mIsInitialized) {
        mOnInitializedRunnables.add(runnable);
        return;
      }
    }
    runnable.run();
  }

  public boolean contains(PrefKey key) {
    return mSharedPreferences.contains(key.toString());
  }

  public boolean getBoolean(PrefKey key, boolean defaultValue) {
    return mSharedPreferences.getBoolean(key.toString(), defaultValue);
  }

  public long getLong(PrefKey key, long defaultValue) {
    return mSharedPreferences.getLong(key.toString(), defaultValue);
  }

  public String getString(PrefKey key, @Nullable String defaultValue) {
    return mSharedPreferences.getString(key.toString(), defaultValue);
  }

  public Editor edit() {
    return new Editor();
  }

  public synchronized void registerOnSharedPreferenceChangeListener(
      PrefKey key,
      OnSharedPreferenceChangeListener listener) {
    mListeners.put(key, listener);
  }

  public synchronized void registerOnSharedPreferenceChangeListener(
      Set<PrefKey> keys,
      OnSharedPreferenceChangeListener listener) {
    for (PrefKey key : keys) {
      mListeners.put(key, listener);
    }
  }

  public synchronized void unregisterOnSharedPreferenceChangeListener(
      Set<PrefKey> keys,
      OnSharedPreferenceChangeListener listener) {
    for (PrefKey key : keys) {
      mListeners.remove(key, listener);
    }
  }

  /**
   * Tells the listeners of each key, on the UI thread: directly when called there, else posted.
   */
  private void notifyListeners(final Set<PrefKey> changedKeys) {
    if (Looper.myLooper() == Looper.getMainLooper()) {
      runListeners(changedKeys);
    } else {
      mUiThreadHandler.post(new Runnable() {
          @Override
          public void run() {
            runListeners(changedKeys);
          }
        });
    }
  }

  private void runListeners(Set<PrefKey> changedKeys) {
    for (PrefKey key : changedKeys) {
      List<OnSharedPreferenceChangeListener> listeners;
      synchronized (this) {
        listeners = ImmutableList.copyOf(mListeners.get(key));
      }
      for (OnSharedPreferenceChangeListener listener : listeners) {
        listener.onSharedPreferenceChanged(this, key);
      }
    }
  }

  /**
   * Collects changes and writes them together on commit(). A key that is put and removed in one
   * editor keeps the last change made to it.
   */
  public class Editor {
    /** The new value by key; a null value removes the key. */
    private final Map<PrefKey, Object> mChanges = Maps.newLinkedHashMap();

    private Editor() {
    }

    public Editor putBoolean(PrefKey key, boolean value) {
      mChanges.put(key, value);
      return this;
    }

    public Editor putLong(PrefKey key, long value) {
      mChanges.put(key, value);
      return this;
    }

    public Editor putString(PrefKey key, @Nullable String value) {
      mChanges.put(key, value);
      return this;
    }

    public Editor remove(PrefKey key) {
      mChanges.put(key, null);
      return this;
    }

    /**
     * Writes the changes to the store, synchronously, and tells the listeners of the changed keys.
     */
    public void commit() {
      SharedPreferences.Editor editor = mSharedPreferences.edit();
      for (Map.Entry<PrefKey, Object> change : mChanges.entrySet()) {
        String key = change.getKey().toString();
        Object value = change.getValue();
        if (value == null) {
          editor.remove(key);
        } else if (value instanceof Boolean) {
          editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
          editor.putLong(key, (Long) value);
        } else {
          editor.putString(key, (String) value);
        }
      }
      editor.commit();
      Set<PrefKey> changedKeys = ImmutableSet.copyOf(mChanges.keySet());
      mChanges.clear();
      notifyListeners(changedKeys);
    }
  }
}
