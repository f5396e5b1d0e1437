package com.facebook.prefs.shared;

import java.util.Set;

/**
 * Marks a holder of preference keys whose values are not private to the user but are cleared with
 * the user's data.
 */
public interface IHaveNonCriticalKeysToClear {
  Set<PrefKey> getNonCriticalKeysToClear();
}
