/*
 * Reports the JVM's current default locale as a string, for example "en_US", through
 * Locale.toString.
 */
package com.facebook.abtest.qe.utils;

import java.util.Locale;

import javax.inject.Inject;

public class LocaleUtil {

  @Inject
  public LocaleUtil() {}

  public String getCurrentLocale() {
    return Locale.getDefault().toString();
  }
}
