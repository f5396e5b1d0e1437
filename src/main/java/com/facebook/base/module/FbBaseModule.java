/*
 * Gathers the modules the rest of the code depends on and binds Resources and the AppStateManager.
 * The manager is one singleton reached three ways: directly, through the low-priority UI-thread
 * init phase, and through its activity listener in the FbActivityListener set that
 * FbFragmentActivity and FbPreferenceActivity call. Its provider draws on bindings from the
 * required modules, including the cross-process broadcast channel from BroadcastModule.
 */
package com.facebook.base.module;

import android.content.Context;
import android.app.KeyguardManager;
import android.content.pm.PackageManager;
import android.content.res.Resources;

import com.facebook.base.activity.FbActivityModule;
import com.facebook.base.broadcast.ActivityBroadcaster;
import com.facebook.base.broadcast.BroadcastModule;
import com.facebook.base.broadcast.CrossFbProcessBroadcast;
import com.facebook.base.broadcast.FbBroadcastManager;
import com.facebook.common.activitylistener.FbActivityListener;
import com.facebook.common.appstate.AppStateManager;
import com.facebook.common.errorreporting.ErrorReportingModule;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.common.executors.ExecutorsModule;
import com.facebook.common.executors.ForUiThread;
import com.facebook.common.init.AppInitLock;
import com.facebook.common.init.AppInitModule;
import com.facebook.common.init.INeedInit;
import com.facebook.common.init.NeedsLowPriorityInitOnUiThread;
import com.facebook.common.process.ProcessModule;
import com.facebook.common.process.ProcessUtil;
import com.facebook.common.systemservice.SystemServiceModule;
import com.facebook.common.time.MonotonicClock;
import com.facebook.common.time.TimeModule;
import com.facebook.content.ContentModule;
import com.facebook.debug.log.LoggingModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.multiprocess.peer.PeerProcessManagerFactory;
import com.facebook.prefs.shared.FbSharedPreferences;

import java.util.concurrent.ScheduledExecutorService;

/**
 * The base every app of this code requires: time, processes, system services, executors, error
 * reporting, logging, broadcasts, content helpers, the init phases and activity listeners, the
 * context's resources and the app's state.
 */
public class FbBaseModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(TimeModule.class);
    require(ProcessModule.class);
    require(SystemServiceModule.class);
    require(ExecutorsModule.class);
    require(ErrorReportingModule.class);
    require(LoggingModule.class);
    require(BroadcastModule.class);
    require(ContentModule.class);
    require(AppInitModule.class);
    // Requiring this here means any module that requires FbBaseModule also gets the
    // FbActivityStatistics listener.
    require(FbActivityModule.class);

    // Not a singleton, so each request reads the resources from the context again.
    bind(Resources.class).toProvider(new ResourcesProvider());
    // Must be a singleton: the init entry and the activity listener below both have to reach this
    // same manager.
    bind(AppStateManager.class).toProvider(new AppStateManagerProvider()).asSingleton();
    // The manager is also initialised as an INeedInit, in the low-priority phase on the UI thread.
    bindMulti(INeedInit.class, NeedsLowPriorityInitOnUiThread.class).add(AppStateManager.class);
    // The listener gets its own binding so that the multibinding below can add it by type.
    bind(AppStateManager.MyActivityListener.class).toProvider(new AppStateActivityListenerProvider());
    bindMulti(FbActivityListener.class).add(AppStateManager.MyActivityListener.class);
  }

  private static class ResourcesProvider extends AbstractProvider<Resources> {
    @Override
    public Resources get() {
      return getInstance(Context.class).getResources();
    }
  }

  private static class AppStateManagerProvider extends AbstractProvider<AppStateManager> {
    @Override
    public AppStateManager get() {
      // Arguments follow AppStateManager's constructor order. The PeerProcessManagerFactory is
      // built here from the context and ProcessUtil rather than injected. The broadcast manager is
      // the cross-process one, so its sends stay within this app's package.
      return new AppStateManager(
          getInstance(ActivityBroadcaster.class),
          getInstance(AndroidThreadUtil.class),
          getInstance(ScheduledExecutorService.class, ForUiThread.class),
          getInstance(KeyguardManager.class),
          getInstance(AppInitLock.class),
          getInstance(MonotonicClock.class),
          getInstance(FbSharedPreferences.class),
          getInstance(Context.class),
          getInstance(PackageManager.class),
          new PeerProcessManagerFactory(
              getInstance(Context.class), getInstance(ProcessUtil.class)),
          getInstance(FbBroadcastManager.class, CrossFbProcessBroadcast.class));
    }
  }

  private static class AppStateActivityListenerProvider
      extends AbstractProvider<AppStateManager.MyActivityListener> {
    @Override
    public AppStateManager.MyActivityListener get() {
      // The listener comes from the singleton manager, so activity events update that manager's
      // state and not a fresh object's.
      return getInstance(AppStateManager.class).getActivityListener();
    }
  }
}
