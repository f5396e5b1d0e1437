package com.facebook.prefs.shared;

import java.util.Set;

/**
 * Marks a holder of preference keys whose values are private to the user, contributed to the set
 * that is cleared when the user's data is removed.
 */
public interface IHavePrivacyCriticalKeysToClear {
  Set<PrefKey> getPrivacyCriticalKeysToClear();
}
