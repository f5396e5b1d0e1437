/*
 * Builds a QuickExperimentReportDataSupplier over the injector's QuickExperimentMemoryCache, the
 * one dependency it reads when a crash report asks for data.
 */
package com.facebook.abtest.qe.log;

import com.facebook.abtest.qe.cache.QuickExperimentMemoryCache;
import com.facebook.inject.AbstractProvider;

public final class QuickExperimentReportDataSupplierAutoProvider
    extends AbstractProvider<QuickExperimentReportDataSupplier> {
  @Override
  public QuickExperimentReportDataSupplier get() {
    return new QuickExperimentReportDataSupplier(getInstance(QuickExperimentMemoryCache.class));
  }
}
