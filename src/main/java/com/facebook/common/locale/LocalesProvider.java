/*
 * Builds a Locales from the injected supported-language set and a Locale provider. It holds the
 * provider, not a Locale, so Locales reads the current device locale on every call.
 */
package com.facebook.common.locale;

import com.facebook.inject.AbstractProvider;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.util.Locale;

/**
 * Provides the Locales instance for Guice injections
 */
class LocalesProvider extends AbstractProvider<Locales> {
  @Override
  public Locales get() {
    return new Locales(
        getInstance(
            Key.get(new TypeLiteral<ImmutableSet<String>>() {}, SupportedLanguages.class)),
        getProvider(Locale.class));
  }
}
