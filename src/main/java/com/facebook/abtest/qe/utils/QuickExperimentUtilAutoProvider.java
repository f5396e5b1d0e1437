/*
 * Injection provider that creates a fresh QuickExperimentUtil for each get() call, with no
 * dependencies.
 */
package com.facebook.abtest.qe.utils;

import com.facebook.inject.AbstractProvider;

public final class QuickExperimentUtilAutoProvider extends AbstractProvider<QuickExperimentUtil> {
  @Override public QuickExperimentUtil get() {
    return new QuickExperimentUtil();
  }
}
