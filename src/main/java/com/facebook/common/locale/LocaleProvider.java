package com.facebook.common.locale;

import com.facebook.inject.AbstractProvider;

import java.util.Locale;

/**
 * Provides the default Locale singleton for Guice injections
 */
class LocaleProvider extends AbstractProvider<Locale> {
  @Override
  public Locale get() {
    // Read on every call, so a later change to the default locale is picked up.
    return Locale.getDefault();
  }
}
