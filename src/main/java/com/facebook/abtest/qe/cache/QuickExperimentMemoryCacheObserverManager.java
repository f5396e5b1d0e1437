/*
 * On init, registers a receiver on the cross-process broadcast manager for
 * QuickExperimentBroadcastManager.ACTION_UPDATE_CACHE. Each such broadcast queues a rerun of the
 * memory cache's initializer on the default executor, so a process that initialized this manager
 * reads the experiments table again after a change. Nothing is refreshed before init runs.
 */
package com.facebook.abtest.qe.cache;

import android.content.Context;
import android.content.Intent;

import com.facebook.abtest.qe.multiprocess.QuickExperimentBroadcastManager;
import com.facebook.base.broadcast.CrossFbProcessBroadcast;
import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.common.init.INeedInit;
import com.facebook.content.ActionReceiver;
import com.facebook.content.BroadcastReceiverLike;

import java.util.concurrent.ExecutorService;

import javax.inject.Inject;

/**
 * Once initialized, reads the experiments into this process's memory cache again, in the
 * background, each time QuickExperimentBroadcastManager says the database changed.
 */
public class QuickExperimentMemoryCacheObserverManager implements INeedInit {
  private final FbBroadcastManager mCrossProcessBroadcastManager;
  private final QuickExperimentMemoryCache mQuickExperimentMemoryCache;
  private final ExecutorService mExecutorService;

  @Inject
  public QuickExperimentMemoryCacheObserverManager(
      @CrossFbProcessBroadcast FbBroadcastManager crossProcessBroadcastManager,
      QuickExperimentMemoryCache quickExperimentMemoryCache,
      @DefaultExecutorService ExecutorService executorService) {
    mCrossProcessBroadcastManager = crossProcessBroadcastManager;
    mQuickExperimentMemoryCache = quickExperimentMemoryCache;
    mExecutorService = executorService;
  }

  @Override
  public void init() {
    // Nothing here unregisters the receiver, so it stays for the life of the broadcast manager.
    mCrossProcessBroadcastManager.obtainReceiverBuilder()
        .addActionReceiver(QuickExperimentBroadcastManager.ACTION_UPDATE_CACHE,
            new ActionReceiver() {
              @Override
              public void onReceive(Context context, Intent intent, BroadcastReceiverLike receiver) {
                // The reread queries a content provider, so it runs on the executor instead of
                // inside onReceive.
                mExecutorService.execute(new Runnable() {
                  @Override
                  public void run() {
                    // Rereads every data source; broadcasts that arrive close together each queue
                    // a full reread.
                    mQuickExperimentMemoryCache.getInitializer().init();
                  }
                });
              }
            })
        .build()
        .register();
  }
}
