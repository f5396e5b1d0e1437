package com.facebook.abtest.qe.log;

import com.facebook.abtest.qe.cache.QuickExperimentMemoryCache;
import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.common.errorreporting.FbCustomReportDataSupplier;
import com.facebook.common.init.INeedInit;
import com.google.common.base.Joiner;
import com.google.common.collect.Lists;

import java.util.List;

import javax.inject.Inject;

/**
 * Gives crash reports the experiments the user is in, as "experiment:group" pairs joined by
 * commas, read from the memory cache when the report is built.
 */
public class QuickExperimentReportDataSupplier implements FbCustomReportDataSupplier, INeedInit {
  private final QuickExperimentMemoryCache mQuickExperimentMemoryCache;

  @Inject
  public QuickExperimentReportDataSupplier(QuickExperimentMemoryCache quickExperimentMemoryCache) {
    mQuickExperimentMemoryCache = quickExperimentMemoryCache;
  }

  /**
   * Nothing to prepare: the cache is read when a report asks.
   */
  @Override
  public void init() {
  }

  @Override
  public String getCustomData(Throwable th) {
    List<String> activeExperiments = Lists.newArrayList();
    for (String experiment : mQuickExperimentMemoryCache.getExperiments()) {
      QuickExperimentInfo info = mQuickExperimentMemoryCache.getExperimentInfo(experiment);
      if (info != null && info.isInExperiment()) {
        activeExperiments.add(experiment + ":" + info.getGroup());
      }
    }
    return Joiner.on(',').join(activeExperiments);
  }
}
