/*
 * Keeps, in each process, a snapshot of the experiments table split by data source, along with the
 * names of the experiments the app registers. The initializer reads every data source through
 * ReadExperimentsHandler into a fresh map and publishes it with one volatile write, so readers see
 * either the whole old snapshot or the whole new one. Lookups prefer the user's override over the
 * server's row.
 */
package com.facebook.abtest.qe.cache;

import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.abtest.qe.db.DataSource;
import com.facebook.abtest.qe.db.ReadExperimentsHandler;
import com.facebook.abtest.qe.registry.QuickExperimentSpecification;
import com.facebook.abtest.qe.registry.QuickExperimentSpecificationHolder;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Maps;

import java.util.Map;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Holds each data source's experiments as the initializer read them last; empty until then.
 */
public class QuickExperimentMemoryCacheImpl implements QuickExperimentMemoryCache {
  private final ReadExperimentsHandler mReadExperimentsHandler;
  private final ImmutableSet<String> mExperiments;
  /**
   * Starts empty, so every lookup returns null until init has run; init replaces the whole map and
   * this class never changes it afterwards, so volatile is enough.
   */
  private volatile Map<DataSource, ImmutableMap<String, QuickExperimentInfo>> mExperimentInfos =
      ImmutableMap.of();

  private final QuickExperimentMemoryCacheInitializer mInitializer =
      new QuickExperimentMemoryCacheInitializer() {
        @Override
        public void init() {
          // The map is built locally and assigned only after all sources are read, so if a read
          // throws, the previous snapshot stays in place.
          Map<DataSource, ImmutableMap<String, QuickExperimentInfo>> experimentInfos =
              Maps.newEnumMap(DataSource.class);
          for (DataSource dataSource : DataSource.values()) {
            experimentInfos.put(dataSource, mReadExperimentsHandler.readExperiments(dataSource));
          }
          mExperimentInfos = experimentInfos;
        }
      };

  @Inject
  public QuickExperimentMemoryCacheImpl(
      ReadExperimentsHandler readExperimentsHandler,
      Set<QuickExperimentSpecificationHolder> quickExperimentSpecifications) {
    mReadExperimentsHandler = readExperimentsHandler;
    ImmutableSet.Builder<String> experiments = ImmutableSet.builder();
    for (QuickExperimentSpecificationHolder holder : quickExperimentSpecifications) {
      for (QuickExperimentSpecification specification : holder.getExperiments()) {
        experiments.add(specification.name);
      }
    }
    mExperiments = experiments.build();
  }

  @Override
  public Set<String> getExperiments() {
    return mExperiments;
  }

  @Override
  @Nullable
  public QuickExperimentInfo getExperimentInfo(String experimentName) {
    QuickExperimentInfo userInfo = getExperimentInfo(experimentName, DataSource.FROM_USER);
    // Example: a FROM_USER row with group "test" wins over a FROM_SERVER row with group "control";
    // with no user row the server's comes back, and with neither, null.
    return userInfo != null ? userInfo : getExperimentInfo(experimentName, DataSource.FROM_SERVER);
  }

  @Override
  @Nullable
  public QuickExperimentInfo getExperimentInfo(String experimentName, DataSource dataSource) {
    ImmutableMap<String, QuickExperimentInfo> experimentInfos = mExperimentInfos.get(dataSource);
    // The map lacks a source only before the first init.
    return experimentInfos == null ? null : experimentInfos.get(experimentName);
  }

  @Override
  public QuickExperimentMemoryCacheInitializer getInitializer() {
    return mInitializer;
  }
}
