package com.facebook.abtest.qe.data;

import com.facebook.prefs.shared.IHavePrivacyCriticalKeysToClear;
import com.facebook.prefs.shared.PrefKey;
import com.facebook.prefs.shared.SharedPrefKeys;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.inject.Inject;

/**
 * The preference keys of quick experiments. The last fetch's time and locale belong to the user
 * they were fetched for, so they are cleared with that user's keys and the next user syncs at once.
 */
public class QuickExperimentConfigPrefKeys implements IHavePrivacyCriticalKeysToClear {
  public static final PrefKey QE_PREFIX = SharedPrefKeys.ROOT_PREFIX.extend("qe/");

  /** An absolute time after which every experiment counts as expired; 0 or missing: none. */
  public static final PrefKey QE_EXPIRE_TTL_MS_OVERRIDE = QE_PREFIX.extend("expire_ttl_ms_override");
  public static final PrefKey QE_LAST_FETCH_TIME_MS = QE_PREFIX.extend("last_fetch_time_ms");
  public static final PrefKey QE_LAST_FETCH_LOCALE = QE_PREFIX.extend("last_fetch_locale");
  public static final PrefKey QE_LAST_FOREGROUND_TIME_MS = QE_PREFIX.extend("last_foreground_time_ms");
  /** The hashes of the users who synced last, as RecentUIDsUtil writes them. */
  public static final PrefKey PREF_KEY_LATEST_UID_HASHES = QE_PREFIX.extend("latest_uid_hashes");

  @Inject
  public QuickExperimentConfigPrefKeys() {
  }

  @Override
  public Set<PrefKey> getPrivacyCriticalKeysToClear() {
    return ImmutableSet.of(QE_LAST_FETCH_TIME_MS, QE_LAST_FETCH_LOCALE);
  }
}
