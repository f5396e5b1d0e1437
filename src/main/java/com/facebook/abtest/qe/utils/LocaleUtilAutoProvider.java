/*
 * Injection provider that builds a new LocaleUtil on every get() call, needing no dependencies.
 */
package com.facebook.abtest.qe.utils;

import com.facebook.inject.AbstractProvider;

public final class LocaleUtilAutoProvider extends AbstractProvider<LocaleUtil> {
  @Override public LocaleUtil get() {
    return new LocaleUtil();
  }
}
