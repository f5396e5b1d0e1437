package com.facebook.common.locale;

import com.google.common.annotations.VisibleForTesting;
import com.google.common.collect.ImmutableSet;

import java.util.Locale;

import javax.annotation.concurrent.ThreadSafe;
import javax.inject.Provider;

/**
 * This class is the API used to access the Locale for the current user's configuration
 * (e.g. device settings). It provides an interface for getting two different forms of the device
 * locale
 * <li>a locale for the current language that the application supports
 * <li>a locale for the language the device is currently set to, along with other locale data
 * (e.g. country data)
 * 
 * <p>To get the current user's locale, use
 * {@link Locales#getApplicationLocale() #getApplicationLocale()}. It is not guaranteed to be the
 * same as the Locale retrieved from {@link Locale#getDefault() Locale.getDefault()}, or the device
 * settings. The locale retrieved from this method will always be contained within the set of
 * supported languages (assuming the module is configured correctly). For backend communications,
 * that value needs to be mapped into a value that we send on the wire. The method for doing this
 * is:
 * {@link Locales#getFacebookPlatformLocaleString() #getFacebookPlatformLocaleString()}.Sending the
 * application locale makes sure that we do transforms and displays on the backend in the right
 * language (e.g. Facebook chooses the language a post is shown in by that user's locale).
 * 
 * <p>There is a third locale accessible from within Facebook. However, the locale returned may not
 * be one we support, thus should only be used to make decisions when we want to do something
 * based on the device preferences, and not the application preferences.
 * 
 * <p>IMPORTANT NOTE: The values returned from these methods <b>can change</b> over the course of
 * app execution. If a setting is sensitive to changes in locale (i.e. a coffee order at
 * Starbucks), you should use the configurable getter for getting the current locale value.
 * For string resources, see the {@code Res} class or
 * {@link android.content.Context Context.getResources()}. You should also pay attention the fact
 * that the locale may change when doing operations on Strings (e.g.
 * {@link String String#toLowerCase()}) and in Formatter, Collator, plural rules, date and time
 * formatters.
 * 
 */
@ThreadSafe
public class Locales {

  /**
   * The default locale to fall back on when the language on the device is not one of the supported
   * languages for the application.
   */
  @VisibleForTesting
  static final Locale DEFAULT_LOCALE = new Locale("en", "US");

  /**
   * Bare language codes such as "en", compared against Locale.getLanguage rather than against full
   * locale tags.
   */
  private final ImmutableSet<String> mSupportedLanguagesSet;

  /**
   * Kept as a provider and queried on every call, so results follow changes to the device locale.
   */
  private final Provider<Locale> mDeviceLocaleProvider;

  /**
   * Package-private; instances are built by LocalesProvider with the injected language set.
   */
  Locales(ImmutableSet<String> supportedLanguagesSet, Provider<Locale> deviceLocaleProvider){
    mSupportedLanguagesSet = supportedLanguagesSet;
    mDeviceLocaleProvider = deviceLocaleProvider;
  }

  /**
   * The locale this application believes the user expects to see. This is a function of the
   * supported languages in the application and the current device settings. It is used when
   * retrieving localized strings from the application resources. If the user's device preferences
   * have a locale that is one of our supported languages, then this is the locale of those setting.
   * If not, then the default locale for Facebook is {@link Locales#DEFAULT_LOCALE DEFAULT_LOCALE}.
   */
  public Locale getApplicationLocale() {
    // Two calls can return different locales if the device setting changes between them.
    Locale locale = getConfiguredDeviceLocale();
    String language = locale.getLanguage();
    // Only the language is checked. A device locale of fr_CA passes and keeps its country, while
    // an unsupported language falls back to en_US whatever the country.
    if (!mSupportedLanguagesSet.contains(language)) {
      locale = DEFAULT_LOCALE;
    }
    return locale;
  }

  /**
   * The string that should be used when sending the Facebook Platform backend our locale. This is
   * what the backend uses to determine which dialect to return user generated content in (e.g.
   * English, en_US).
   */
  public String getFacebookPlatformLocaleString() {
    // Built from the application locale, so it always reflects a supported language or the en_US
    // fallback.
    return FBLocaleMapper.mapLocale(getApplicationLocale());
  }

  /**
   * The Facebook Platform locale string mapped from the configured device locale rather than the
   * application locale, so it may name a language the application does not support.
   */
  public String getGrowthCriticalFacebookPlatformLocaleString() {
    // Unlike getFacebookPlatformLocaleString, no fallback is applied, so an unsupported device
    // language is mapped as is.
    return FBLocaleMapper.mapLocale(getConfiguredDeviceLocale());
  }

  /**
   * A locale that represents the device settings. Unlike {@code getApplicationLocale}, this value
   * is not restricted to the supported languages.
   */
  public Locale getConfiguredDeviceLocale() {
    // A fresh lookup on each call; nothing is cached here.
    return mDeviceLocaleProvider.get();
  }
}
