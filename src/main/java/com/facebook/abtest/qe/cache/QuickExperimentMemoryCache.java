package com.facebook.abtest.qe.cache;

import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.abtest.qe.db.DataSource;
import com.facebook.common.init.INeedInit;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * The experiments of the database, held in memory in each process. It holds what was read last:
 * its initializer reads them again.
 */
public interface QuickExperimentMemoryCache {

  /**
   * The names of the experiments that the app registers.
   */
  Set<String> getExperiments();

  /**
   * The user's override of the experiment if there is one, else the server's info; null when
   * neither is there.
   */
  @Nullable
  QuickExperimentInfo getExperimentInfo(String experimentName);

  @Nullable
  QuickExperimentInfo getExperimentInfo(String experimentName, DataSource dataSource);

  QuickExperimentMemoryCacheInitializer getInitializer();

  /**
   * Reads the experiments of the database into the cache.
   */
  interface QuickExperimentMemoryCacheInitializer extends INeedInit {
  }
}
