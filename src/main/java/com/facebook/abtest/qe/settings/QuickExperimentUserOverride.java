package com.facebook.abtest.qe.settings;

import com.facebook.abtest.qe.cache.QuickExperimentMemoryCache;
import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.abtest.qe.db.DataSource;
import com.facebook.abtest.qe.db.WriteExperimentsHandler;
import com.facebook.abtest.qe.multiprocess.QuickExperimentBroadcastManager;
import com.facebook.common.executors.DefaultExecutorService;
import com.google.common.collect.ImmutableMap;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;

import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * This class handles managing user overrides of experiments that are available in
 * {@link QuickExperimentSettingsActivity}.
 *
 * Updates to the {@link QuickExperimentInfo} data are done in a background thread.
 *
 * It dispatches {@link QuickExperimentBroadcastManager#updateCache()} to process and any processes
 * listening get new data.
 */
public final class QuickExperimentUserOverride {

  private final QuickExperimentMemoryCache mQuickExperimentMemoryCache;
  private final WriteExperimentsHandler mWriteExperimentsHandler;
  private final QuickExperimentBroadcastManager mBroadcastManager;
  private final ListeningExecutorService mListeningExecutorService;

  @Inject
  public QuickExperimentUserOverride(
      QuickExperimentMemoryCache quickExperimentMemoryCache,
      WriteExperimentsHandler writeExperimentsHandler,
      QuickExperimentBroadcastManager broadcastManager,
      @DefaultExecutorService ListeningExecutorService listeningExecutorService) {
    mQuickExperimentMemoryCache = quickExperimentMemoryCache;
    mWriteExperimentsHandler = writeExperimentsHandler;
    mBroadcastManager = broadcastManager;
    mListeningExecutorService = listeningExecutorService;
  }

  /**
   * Remove any user experiment overrides that are set. This should leave only the set of data
   * directly downloaded from the server.
   *
   * The work is dispatched into a background thread; the onSuccess callback runs on the
   * background executor once the work has completed.
   *
   * @param experimentName name of experiment to remove.
   * @param onSuccess callback that is dispatched when working completed.
   */
  public void clearUserOverride(final String experimentName, @Nullable Runnable onSuccess) {
    // Only FROM_USER data is deleted, so the server-assigned group applies again after the cache
    // update.
    ListenableFuture<?> future = mListeningExecutorService.submit(new Runnable() {
      @Override
      public void run() {
        mWriteExperimentsHandler.deleteUserOrServerExperimentData(experimentName,
            DataSource.FROM_USER);

        // Force this data to go everywhere.
        mBroadcastManager.updateCache();
      }
    });

    if (onSuccess != null) {
      // The listener runs once the future completes, whether the task returned normally or threw.
      future.addListener(onSuccess, mListeningExecutorService);
    }
  }

  /**
   * Creates a user override for a given experiment with a named group. The corresponding
   * serverside data is needed. This will update the database in a background thread.
   *
   * @param experimentName name of the experiment to update
   * @param newGroup name of the group of the experiment
   * @param onSuccess callback that is run on the background executor once the work completed.
   */
  public QuickExperimentInfo updateUserOverride(
      final String experimentName,
      final String newGroup,
      @Nullable Runnable onSuccess) {
    // N.B.: This must be serverside data.
    QuickExperimentInfo qeConfig =
        mQuickExperimentMemoryCache.getExperimentInfo(experimentName, DataSource.FROM_SERVER);

    // Requires server data for the experiment and a group config keyed by newGroup. If either is
    // absent, this throws on the caller's thread before any write is submitted.
    final Map<String, String> newCustomData =
        ImmutableMap.copyOf(qeConfig.getMetaInfo().getGroupConfigs().get(newGroup));
    // The server record is copied, with the group and its custom data replaced and the user marked
    // as in the experiment.
    final QuickExperimentInfo newInfo = new QuickExperimentInfo.Builder()
        .setName(qeConfig.getName())
        .setHash(qeConfig.getHash())
        .setGroup(newGroup)
        .setIsInExperiment(true)
        .setLocale(qeConfig.getLocale())
        .setExposureTTLMs(qeConfig.getExposureTTLMs())
        .setCustomData(newCustomData)
        .setMetaInfo(qeConfig.getMetaInfo())
        .build();

    ListenableFuture<?> future = mListeningExecutorService.submit(new Runnable() {
      @Override
      public void run() {
          // Written as FROM_USER so the server copy stays untouched and clearUserOverride can
          // remove it later.
          mWriteExperimentsHandler.writeExperimentInfo(newInfo, DataSource.FROM_USER);

        // Force this data to go everywhere.
        mBroadcastManager.updateCache();
      }
    });

    if (onSuccess != null) {
      future.addListener(onSuccess, mListeningExecutorService);
    }

    // Returned at once, before the background write or the cache broadcast has finished.
    return newInfo;
  }
}
