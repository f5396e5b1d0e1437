/*
 * Registers the locale bindings: the device default Locale, a Locales built from that Locale and
 * the supported-language set, a primary-strength Collator under ForPrimaryCanonicalDecomposition,
 * and the language set itself.
 */
package com.facebook.common.locale;

import com.facebook.inject.AbstractLibraryModule;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Key;
import com.google.inject.TypeLiteral;

import java.text.Collator;
import java.util.Locale;

/**
 * Module which has the Locales object, which has utility functions to portray the current UI
 * locale.
 */
public class LocaleModule extends AbstractLibraryModule {
  
  @Override
  protected void configure() {

    bind(Locale.class).toProvider(new LocaleProvider());
    bind(Locales.class).toProvider(new LocalesProvider());

    // The single provider instance keeps one cached collator, and rebuilds it only when the
    // injected Locale differs from the cached one.
    bind(Collator.class)
        .annotatedWith(ForPrimaryCanonicalDecomposition.class)
        .toProvider(new PrimaryCanonicalDecompositionCollatorProvider());

    // The anonymous TypeLiteral subclass keeps the generic type, so this key matches the one
    // LocalesProvider looks up.
    bind(Key.get(new TypeLiteral<ImmutableSet<String>>() {}, SupportedLanguages.class))
        .toProvider(new DefaultSupportedLanguagesProvider());
  }
}
