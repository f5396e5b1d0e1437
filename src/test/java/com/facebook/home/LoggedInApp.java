/*
 * injector builds an FbInjectorImpl from three sources, in this order: the process's manifest
 * module loader, LoggedInModule, and the caller's extra modules. It then runs three init phases
 * one after another on the calling thread. Within each phase, every INeedInit of that phase runs
 * before any InitCompletedListener of the same phase, so listeners see their phase's init done.
 */
package com.facebook.home;

import android.app.Application;

import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.auth.datastore.LoggedInUserAuthDataStore;
import com.facebook.auth.datastore.LoggedInUserSessionManager;
import com.facebook.auth.viewercontext.ViewerContext;
import com.facebook.common.init.INeedInit;
import com.facebook.common.init.InitCompletedListener;
import com.facebook.common.init.NeedsHighPriorityInitOnBackgroundThread;
import com.facebook.common.init.NeedsLowPriorityInitOnBackgroundThread;
import com.facebook.common.init.NeedsLowPriorityInitOnUiThread;
import com.facebook.common.process.ProcessName;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.inject.FbInjector;
import com.facebook.inject.FbInjectorImpl;
import com.facebook.inject.manifest.ManifestModuleLoaderModule;
import com.facebook.nobreak.CatchMeIfYouCan;
import com.facebook.samples.common.constants.SampleConstants;
import com.facebook.user.model.User;

import org.robolectric.RuntimeEnvironment;

import java.lang.annotation.Annotation;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's injector as LaunchablesApplication builds it, put in the app's place, but with the
 * session library's login where the app module binds a store that is never logged in: for the
 * library jobs that need a user. Its init phases run before it is returned.
 */
public final class LoggedInApp {
  private LoggedInApp() {
  }

  public static FbInjector injector(AbstractModule... extraModules) {
    Application application = RuntimeEnvironment.getApplication();
    List<AbstractModule> modules = new ArrayList<AbstractModule>();
    // The process name picks which manifest modules load for this process.
    modules.add(new ManifestModuleLoaderModule(
        ProcessName.fromString(Application.getProcessName())));
    modules.add(new LoggedInModule());
    // Extra modules are added last, after the app's bindings.
    modules.addAll(Arrays.asList(extraModules));
    FbInjector injector = new FbInjectorImpl(application, modules);
    // Phase order: high-priority background, then low-priority UI, then low-priority background.
    // All of them run here, synchronously.
    for (Class<? extends Annotation> phase : Arrays.asList(
        NeedsHighPriorityInitOnBackgroundThread.class,
        NeedsLowPriorityInitOnUiThread.class,
        NeedsLowPriorityInitOnBackgroundThread.class)) {
      for (INeedInit init : injector.getSet(INeedInit.class, phase)) {
        init.init();
      }
      for (InitCompletedListener listener : injector.getSet(InitCompletedListener.class, phase)) {
        listener.onInitCompleted();
      }
    }
    return injector;
  }

  /**
   * Installs the app module, then binds the auth data store, the viewer context and the user id to
   * LoggedInUserSessionManager.
   */
  private static class LoggedInModule extends AbstractModule {
    @Override
    protected void configure() {
      install(new LaunchablesAppModule(SampleConstants.SAMPLE_APP_TYPE, new CatchMeIfYouCan()));
      bind(LoggedInUserAuthDataStore.class).to(LoggedInUserSessionManager.class);
      // The provider asks the session manager each time get runs.
      bind(ViewerContext.class).toProvider(new AbstractProvider<ViewerContext>() {
        @Override
        public ViewerContext get() {
          return getInstance(LoggedInUserSessionManager.class).getViewerContext();
        }
      });
      bind(String.class).annotatedWith(LoggedInUserId.class).toProvider(
          new AbstractProvider<String>() {
            @Override
            public String get() {
              User user = getInstance(LoggedInUserSessionManager.class).getLoggedInUser();
              // Returns null when no user is logged in, rather than dereferencing a missing user.
              return user == null ? null : user.getId();
            }
          });
    }
  }
}
