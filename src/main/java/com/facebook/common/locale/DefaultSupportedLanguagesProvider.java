/*
 * Supplies the fixed set of language codes bound under SupportedLanguages, which Locales uses to
 * decide whether the device language is supported.
 */
package com.facebook.common.locale;

import com.google.common.collect.ImmutableSet;

import javax.inject.Provider;

@SuppressWarnings("unchecked")
class DefaultSupportedLanguagesProvider implements Provider<ImmutableSet<String>> {

  /**
   * Entries must be bare language codes, because Locales matches them against
   * Locale.getLanguage(); any device language missing here makes Locales fall back to en_US.
   */
  private static final ImmutableSet<String> SUPPORTED_LANGUAGES = ImmutableSet.of("af",
      "ar",
      "bn",
      "cs",
      "da",
      "de",
      "el",
      "en",
      "es",
      "fi",
      "fr",
      "gu",
      "hi",
      "id",
      "in",
      "it",
      "ja",
      "kn",
      "ko",
      "ml",
      "mr",
      "ms",
      "nb",
      "nl",
      "pa",
      "pl",
      "pt",
      "ru",
      "sv",
      "ta",
      "te",
      "th",
      "tl",
      "tr",
      "vi",
      "zh");

  @Override
  public ImmutableSet<String> get() {
    return SUPPORTED_LANGUAGES;
  }
}
