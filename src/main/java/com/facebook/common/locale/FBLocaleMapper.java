package com.facebook.common.locale;

import java.util.Locale;

/**
 * Maps a Java Locale to the locale string the Facebook Platform backend takes: language and
 * country joined by '_' ("en_US"), or the language alone when the locale has no country. Java
 * keeps the old codes for Hebrew, Indonesian and Yiddish ("iw", "in", "ji"); they are sent as the
 * current ones ("he", "id", "yi").
 */
public class FBLocaleMapper {

  private FBLocaleMapper() {}

  public static String mapLocale(Locale locale) {
    String language = locale.getLanguage();
    if ("iw".equals(language)) {
      language = "he";
    } else if ("in".equals(language)) {
      language = "id";
    } else if ("ji".equals(language)) {
      language = "yi";
    }
    String country = locale.getCountry();
    return country.length() == 0 ? language : language + "_" + country;
  }
}
