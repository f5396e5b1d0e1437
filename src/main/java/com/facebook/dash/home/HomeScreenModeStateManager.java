/*
 * Stores the home screen mode as one boolean preference and tells registered listeners when that
 * preference changes. Reads turn the stored boolean into a mode and fall back to DEFAULT_MODE when
 * nothing is stored; writes turn the mode back into a boolean and commit it. The constructor
 * subscribes this object to that one key, so change callbacks for it arrive in
 * onSharedPreferenceChanged. That method reads the mode again and passes it to each live listener.
 * Listeners are held through weak references, so a listener nobody else references can be garbage
 * collected and is then dropped on the next change.
 */
package com.facebook.dash.home;

import com.facebook.common.collect.ReentrantCallback;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.PrefKey;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

import javax.inject.Inject;

@SuppressWarnings("deprecation")
public class HomeScreenModeStateManager implements FbSharedPreferences.OnSharedPreferenceChangeListener {
	public static enum HomeScreenMode {
		HOME_ENABLED,
		HOME_DISABLED
	}
	
	/* The default mode if a preference override isn't set for this user. */
	@VisibleForTesting
    final static HomeScreenMode DEFAULT_MODE = HomeScreenMode.HOME_DISABLED;
	
	public interface HomeModeStateChangeListener {
		void onHomeModeStateChange(HomeScreenMode mode);
	}

	private final FbSharedPreferences mFbSharedPreferences;
	/**
	 * Each entry is a weak reference, so this list never keeps a listener alive; cleared entries
	 * are pruned in onSharedPreferenceChanged.
	 */
	private final ReentrantCallback<WeakReference<HomeModeStateChangeListener>> mListeners;
	
	@Inject
	public HomeScreenModeStateManager(FbSharedPreferences fbSharedPreferences) {
		mFbSharedPreferences = fbSharedPreferences;
		mListeners = new ReentrantCallback<WeakReference<HomeModeStateChangeListener>>();
		mFbSharedPreferences.registerOnSharedPreferenceChangeListener(HomeModePrefKeys.PREF_HOME_MODE_ENABLED, this);
	}

	public HomeScreenMode getHomeScreenMode() {
	    // Passing the default's boolean means an unset key reads as false, which maps to
	    // HOME_DISABLED.
	    return getHomeScreenModeFromBooleanValue(mFbSharedPreferences.getBoolean(HomeModePrefKeys.PREF_HOME_MODE_ENABLED, getHomeScreenModeDefault()));
	}
	
	/**
	 * Sets the desired HomeScreenMode.
	 */
	public void setHomeScreenMode(HomeScreenMode mode) {
        mFbSharedPreferences.edit().putBoolean(HomeModePrefKeys.PREF_HOME_MODE_ENABLED, getBooleanValueFromMode(mode)).commit();
	}
	
	/**
	 * Writes the effective mode back, so a user with no stored value gets DEFAULT_MODE stored
	 * explicitly and is no longer affected if DEFAULT_MODE changes.
	 */
	public void persistHomeScreenModeToDefaultIfNecessary() {
        setHomeScreenMode(getHomeScreenMode());
	}
	
	public void resetHomeScreenMode() {
	    // With the key removed, getHomeScreenMode falls back to DEFAULT_MODE again.
	    mFbSharedPreferences.edit().remove(HomeModePrefKeys.PREF_HOME_MODE_ENABLED).commit();
	}
	
    /* Used when the user preference has never been set */
	private boolean getHomeScreenModeDefault() {
        return getBooleanValueFromMode(DEFAULT_MODE);
	}
	
	/**
	 * Maps a mode to the boolean value stored in the preference.
	 */
	private boolean getBooleanValueFromMode(HomeScreenMode mode) {
        return mode == HomeScreenMode.HOME_ENABLED;
	}
	
	private HomeScreenMode getHomeScreenModeFromBooleanValue(boolean value) {
        return value ? HomeScreenMode.HOME_ENABLED : HomeScreenMode.HOME_DISABLED;
	}
	
    public void addChangeListener(HomeModeStateChangeListener listenerToAdd) {
        Preconditions.checkNotNull(listenerToAdd);
        // Skipping duplicates keeps a listener from being notified twice for one change.
        if (!hasListener(listenerToAdd)) {
            mListeners.addListener(new WeakReference<HomeModeStateChangeListener>(listenerToAdd));
        }
    }
    
    public void removeChangeListener(HomeModeStateChangeListener listenerToRemove) {
        Preconditions.checkNotNull(listenerToRemove);
        for (WeakReference<HomeModeStateChangeListener> listenerRef : mListeners) {
            HomeModeStateChangeListener listener = listenerRef.get();
            // Objects.equal uses equals and treats two nulls as equal; listenerToRemove is
            // non-null, so a cleared reference never matches.
            if (Objects.equal(listener, listenerToRemove)) {
                // Stopping at the first match works because addChangeListener adds at most one
                // reference per equal listener.
                mListeners.removeListener(listenerRef);
                break;
            }
        }
    }
    
    private boolean hasListener(HomeModeStateChangeListener listenerToCheck) {
        Preconditions.checkNotNull(listenerToCheck);
        for (WeakReference<HomeModeStateChangeListener> listenerRef : mListeners) {
            HomeModeStateChangeListener listener = listenerRef.get();
            if (Objects.equal(listener, listenerToCheck)) {
                return true;
            }
        }
        return false;
    }
    
    public void clearListeners() {
        mListeners.clear();
    }
    
    @Override
    public void onSharedPreferenceChanged(FbSharedPreferences fbPreferences, PrefKey key) {
        for (WeakReference<HomeModeStateChangeListener> listenerRef : mListeners) {
            HomeModeStateChangeListener listener = listenerRef.get();
            // A null referent means the listener was garbage collected, so its reference is
            // removed instead of being notified.
            if (listener == null) {
                mListeners.removeListener(listenerRef);
                continue;
            }
            // The key is not checked because the constructor registered only
            // PREF_HOME_MODE_ENABLED; the mode is read fresh for each listener.
            listener.onHomeModeStateChange(getHomeScreenMode());
        }
    }

}
