/*
 * Binds the app's broadcast channels. The three FbBroadcastManager singletons are told apart by
 * their qualifying annotations. The local one wraps LocalBroadcastManager. The cross-process one
 * limits sends to this app's package. The cross-app one passes a null package, so its sends go to
 * any receiver and, on Android 13 and up, its receivers are registered as exported.
 */
package com.facebook.base.broadcast;

import android.content.Context;
import android.support.v4.content.LocalBroadcastManager;

import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

/**
 * Binds the app's LocalBroadcastManager, the ActivityBroadcaster and the FbBroadcastManager of
 * each channel.
 */
public class BroadcastModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    // This binding is not a singleton, but LocalBroadcastManager.getInstance keeps one instance
    // per process, so every request yields the same manager.
    bind(LocalBroadcastManager.class).toProvider(new LocalBroadcastManagerProvider());
    bind(ActivityBroadcaster.class).toProvider(new ActivityBroadcasterProvider()).asSingleton();
    bind(FbBroadcastManager.class)
        .annotatedWith(LocalBroadcast.class)
        .toProvider(new LocalFbBroadcastManagerProvider())
        .asSingleton();
    bind(FbBroadcastManager.class)
        .annotatedWith(CrossFbProcessBroadcast.class)
        .toProvider(new CrossFbProcessBroadcastManagerProvider())
        .asSingleton();
    bind(FbBroadcastManager.class)
        .annotatedWith(CrossFbAppBroadcast.class)
        .toProvider(new CrossFbAppBroadcastManagerProvider())
        .asSingleton();
  }

  private static class LocalBroadcastManagerProvider
      extends AbstractProvider<LocalBroadcastManager> {
    @Override
    public LocalBroadcastManager get() {
      return LocalBroadcastManager.getInstance(getInstance(Context.class));
    }
  }

  private static class ActivityBroadcasterProvider extends AbstractProvider<ActivityBroadcaster> {
    @Override
    public ActivityBroadcaster get() {
      return new ActivityBroadcaster(getInstance(LocalBroadcastManager.class));
    }
  }

  private static class LocalFbBroadcastManagerProvider
      extends AbstractProvider<FbBroadcastManager> {
    @Override
    public FbBroadcastManager get() {
      return new LocalFbBroadcastManager(getInstance(LocalBroadcastManager.class));
    }
  }

  private static class CrossFbProcessBroadcastManagerProvider
      extends AbstractProvider<FbBroadcastManager> {
    @Override
    public FbBroadcastManager get() {
      // The application context keeps this singleton from holding an activity. Its own package
      // name restricts sent broadcasts to this app's processes.
      Context context = getInstance(Context.class).getApplicationContext();
      return new ContextFbBroadcastManager(context, context.getPackageName());
    }
  }

  private static class CrossFbAppBroadcastManagerProvider
      extends AbstractProvider<FbBroadcastManager> {
    @Override
    public FbBroadcastManager get() {
      // A null package leaves sent broadcasts unrestricted and makes registered receivers exported
      // on Android 13 and up.
      return new ContextFbBroadcastManager(
          getInstance(Context.class).getApplicationContext(),
          null);
    }
  }
}
