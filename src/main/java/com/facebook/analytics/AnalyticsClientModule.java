/*
 * Dependency-injection module that wires the analytics client: configure first requires the
 * modules it depends on, then binds most analytics types as singletons and adds several of them to
 * shared sets for activity listeners, HTTP flow observers, low-priority background init, device-id
 * callbacks, gatekeepers and periodic reporters. The private providers below build the objects
 * whose construction needs choices: counter preferences are read only in the default process and
 * written only in other processes, and analytics work runs on a single-thread executor that an
 * idle executor wraps. AnalyticsConfig resolves to an implementation that disables analytics, and
 * NetworkDataLogger resolves to null, so no HTTP data logger observer is created.
 */
package com.facebook.analytics;

import android.net.ConnectivityManager;

import com.facebook.analytics.cache.CacheCounters;
import com.facebook.analytics.cache.CacheCountersAutoProvider;
import com.facebook.analytics.cache.CacheTracker;
import com.facebook.analytics.client.AnalyticsEventSender;
import com.facebook.analytics.client.AnalyticsEventSenderAutoProvider;
import com.facebook.analytics.counter.CountersPrefKeyUtil;
import com.facebook.analytics.counter.CountersPrefKeyUtilAutoProvider;
import com.facebook.analytics.counter.CountersPrefReader;
import com.facebook.analytics.counter.CountersPrefWriter;
import com.facebook.analytics.feature.FeatureStatusReporter;
import com.facebook.analytics.impression.ImpressionModule;
import com.facebook.analytics.module.AnalyticsGatekeeperSetProvider;
import com.facebook.analytics.module.AnalyticsGatekeeperSetProviderAutoProvider;
import com.facebook.analytics.module.AnalyticsInitializer;
import com.facebook.analytics.module.AnalyticsInitializerAutoProvider;
import com.facebook.analytics.module.AnalyticsThreadExecutor;
import com.facebook.analytics.module.IsFlexibleSamplingEnabled;
import com.facebook.analytics.module.IsFlexibleSamplingEnabledProvider;
import com.facebook.analytics.module.IsPeriodicDeviceStatusEnabled;
import com.facebook.analytics.module.IsPeriodicDeviceStatusEnabledProvider;
import com.facebook.analytics.module.IsThreadLoggingEnabled;
import com.facebook.analytics.module.IsThreadLoggingEnabledProvider;
import com.facebook.analytics.module.IsVerboseReliabilityAnalyticsLoggingPermitted;
import com.facebook.analytics.module.IsVerboseReliabilityAnalyticsLoggingPermittedProvider;
import com.facebook.analytics.performance.PerformanceLoggingActivityListener;
import com.facebook.analytics.performance.PerformanceLoggingActivityListenerAutoProvider;
import com.facebook.analytics.periodicreporters.ClientPeriodicReporters;
import com.facebook.analytics.periodicreporters.FeatureStatusPeriodicReporter;
import com.facebook.analytics.periodicreporters.FeatureStatusPeriodicReporterAutoProvider;
import com.facebook.analytics.periodicreporters.IAnalyticsPeriodicEventReporter;
import com.facebook.analytics.periodicreporters.OptionalAnalyticsGateKeeperSetProvider;
import com.facebook.analytics.periodicreporters.ProcessStatusPeriodicReporter;
import com.facebook.analytics.periodicreporters.ProcessStatusPeriodicReporterAutoProvider;
import com.facebook.analytics.periodicreporters.annotations.IsOptionalAnalyticsEnabled;
import com.facebook.analytics.tagging.AnalyticsTagModule;
import com.facebook.analytics.tagging.AnalyticsTagProvider;
import com.facebook.analytics.throttling.AnalyticsHighEventsRateReporter;
import com.facebook.analytics.throttling.AnalyticsHighEventsRateReporterAutoProvider;
import com.facebook.analytics.throttling.SampleRatioThrottlingPolicy;
import com.facebook.analytics.throttling.SampleRatioThrottlingPolicyAutoProvider;
import com.facebook.analytics.throttling.TimeWindowThrottlingPolicy;
import com.facebook.analytics.throttling.TimeWindowThrottlingPolicyAutoProvider;
import com.facebook.analytics.util.AnalyticsDeviceUtils;
import com.facebook.analytics.util.AnalyticsDeviceUtilsAutoProvider;
import com.facebook.analytics.util.NetworkDataLogUtils;
import com.facebook.analytics.util.NetworkDataLogUtilsAutoProvider;
import com.facebook.analytics.webrequest.WebRequestCounters;
import com.facebook.analytics.webrequest.WebRequestCountersAutoProvider;
import com.facebook.auth.component.AuthComponent;
import com.facebook.base.activity.FbActivityModule;
import com.facebook.common.activitylistener.FbActivityListener;
import com.facebook.common.activitylistener.FbActivityListenerModule;
import com.facebook.common.appstate.AppStateModule;
import com.facebook.common.async.DeferredHandler;
import com.facebook.common.executors.ExecutorsModule;
import com.facebook.common.executors.FbThreadPoolExecutor;
import com.facebook.common.executors.NamedThreadFactory;
import com.facebook.common.executors.ThreadWorkLogger;
import com.facebook.common.hardware.HardwareModule;
import com.facebook.common.idleexecutor.IdleExecutor;
import com.facebook.common.idleexecutor.IdleExecutorFactory;
import com.facebook.common.idleexecutor.IdleExecutorModule;
import com.facebook.common.init.AppInitModule;
import com.facebook.common.init.INeedInit;
import com.facebook.common.init.NeedsLowPriorityInitOnBackgroundThread;
import com.facebook.common.json.FbJsonModule;
import com.facebook.common.noncriticalinit.NonCriticalInitModule;
import com.facebook.common.process.ProcessModule;
import com.facebook.common.process.ProcessName;
import com.facebook.common.process.ProcessUtil;
import com.facebook.common.random.RandomModule;
import com.facebook.common.systemservice.SystemServiceModule;
import com.facebook.common.time.Clock;
import com.facebook.common.time.TimeModule;
import com.facebook.common.userinteraction.UserInteractionModule;
import com.facebook.common.util.TriState;
import com.facebook.device.DeviceModule;
import com.facebook.device_id.DeviceIdChangedCallback;
import com.facebook.device_id.DeviceIdModule;
import com.facebook.gk.GatekeeperProvider;
import com.facebook.gk.GatekeeperSetProvider;
import com.facebook.http.common.FbHttpModule;
import com.facebook.http.common.FbHttpUtils;
import com.facebook.http.observer.FbHttpFlowObserver;
import com.facebook.http.observer.FbHttpFlowObserverFactory;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.FbSharedPreferencesModule;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

public class AnalyticsClientModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    // Types that the providers below fetch with getInstance but this module never binds, such as
    // FbSharedPreferences, Clock, ProcessUtil and ConnectivityManager, have to come from the
    // modules listed in these require calls.
    require(AnalyticsTagModule.class);
    require(FbActivityListenerModule.class);
    require(FbActivityModule.class);
    require(IdleExecutorModule.class);
    require(FbHttpModule.class);
    require(NonCriticalInitModule.class);
    require(UserInteractionModule.class);

    require(SystemServiceModule.class);
    require(AppInitModule.class);
    require(ImpressionModule.class);
    require(AppStateModule.class);
    require(TimeModule.class);
    require(HardwareModule.class);

    require(DeviceModule.class);
    require(DeviceIdModule.class);
    require(FbSharedPreferencesModule.class);
    require(RandomModule.class);
    require(ProcessModule.class);
    require(ExecutorsModule.class);
    require(FbJsonModule.class);

    // Both multibinding sets must already be declared by another module; this module only adds to
    // the GatekeeperSetProvider set and declares neither of the two.
    assertMultiBindingDeclared(AuthComponent.class);
    assertMultiBindingDeclared(GatekeeperSetProvider.class);
    AutoGeneratedBindings.bind(getBinder());

    bind(AnalyticsGatekeeperSetProvider.class).toProvider(new AnalyticsGatekeeperSetProviderAutoProvider());
    // The set entry is added by class, so it resolves through the AnalyticsGatekeeperSetProvider
    // binding on the line above.
    bindMulti(GatekeeperSetProvider.class).add(AnalyticsGatekeeperSetProvider.class);

    bind(Boolean.class).annotatedWith(IsPeriodicDeviceStatusEnabled.class)
        .toProvider(IsPeriodicDeviceStatusEnabledProvider.class);
    bind(Boolean.class).annotatedWith(IsVerboseReliabilityAnalyticsLoggingPermitted.class)
        .toProvider(IsVerboseReliabilityAnalyticsLoggingPermittedProvider.class);
    bind(Boolean.class).annotatedWith(IsFlexibleSamplingEnabled.class)
        .toProvider(IsFlexibleSamplingEnabledProvider.class);

    // A TriState rather than a Boolean, so login status can also be unknown.
    bind(TriState.class).annotatedWith(IsUserLoggedIn.class).toProvider(UserLoggedInStatus.class);
    bind(AnalyticCounters.class).toProvider(new AnalyticCountersAutoProvider()).asSingleton();
    bind(DefaultAnalyticsLogger.class).toProvider(new DefaultAnalyticsLoggerAutoProvider()).asSingleton();
    bind(InteractionLogger.class).toProvider(new InteractionLoggerAutoProvider()).asSingleton();
    // AnalyticsLogger is linked to the DefaultAnalyticsLogger key, so injecting either type yields
    // the same singleton.
    bind(AnalyticsLogger.class).to(DefaultAnalyticsLogger.class);
    bind(AnalyticsTextWatcher.class).toProvider(new AnalyticsTextWatcherAutoProvider()).asSingleton();
    // Every consumer of AnalyticsConfig, CacheTracker.Factory included, gets the config built by
    // DefaultAnalyticsConfigProvider, which reports analytics as off.
    bind(AnalyticsConfig.class).toProvider(new DefaultAnalyticsConfigProvider()).asSingleton();

    // The listener is taken from the DefaultAnalyticsLogger singleton rather than constructed
    // here, so activity callbacks reach the logger instance that does the logging.
    bind(DefaultAnalyticsLogger.MyActivityListener.class)
        .toProvider(new AnalyticsLoggerActivityListenerProvider()).asSingleton();
    bind(PerformanceLoggingActivityListener.class)
        .toProvider(new PerformanceLoggingActivityListenerAutoProvider());
    bindMulti(FbActivityListener.class).add(DefaultAnalyticsLogger.MyActivityListener.class);

    bind(AnalyticsDeviceUtils.class).toProvider(new AnalyticsDeviceUtilsAutoProvider()).asSingleton();

    bind(DeferredHandler.class).toProvider(new DeferredHandlerProvider()).asSingleton();

    bind(AnalyticsInitializer.class).toProvider(new AnalyticsInitializerAutoProvider()).asSingleton();

    bind(ReliabilityAnalyticsLogger.class).toProvider(new ReliabilityAnalyticsLoggerAutoProvider()).asSingleton();
    bind(MqttAnalyticsLogger.class).toProvider(new MqttAnalyticsLoggerAutoProvider()).asSingleton();

    // Both HTTP observer factories are singletons, and the set entries added below by class
    // resolve to these same instances.
    bind(AnalyticsHttpDataLoggerFactory.class).toProvider(new AnalyticsHttpDataLoggerFactoryProvider()).asSingleton();
    bind(AnalyticsHttpErrorReporterFactory.class).toProvider(new AnalyticsHttpErrorReporterFactoryProvider())
        .asSingleton();

    bind(AnalyticsEventSender.class).toProvider(new AnalyticsEventSenderAutoProvider()).asSingleton();

    // The HTTP stack receives these two factories in its FbHttpFlowObserverFactory set; the data
    // logger factory yields null observers while NetworkDataLogger is null.
    bindMulti(FbHttpFlowObserverFactory.class)
        .add(AnalyticsHttpDataLoggerFactory.class)
        .add(AnalyticsHttpErrorReporterFactory.class);
    bind(NetworkDataLogUtils.class).toProvider(new NetworkDataLogUtilsAutoProvider()).asSingleton();

    bind(CacheCounters.class).toProvider(new CacheCountersAutoProvider()).asSingleton();
    bind(WebRequestCounters.class).toProvider(new WebRequestCountersAutoProvider()).asSingleton();

    // One shared single-thread executor for analytics work; the idle executor bound next wraps
    // this exact instance.
    bind(ExecutorService.class).annotatedWith(AnalyticsThreadExecutor.class)
        .toProvider(new DefaultSingleThreadExecutorProvider()).asSingleton();
    bind(IdleExecutor.class).annotatedWith(AnalyticsThreadExecutorOnIdle.class)
        .toProvider(new AnalyticsThreadIdleExecutorProvider()).asSingleton();
    // This links the idle-annotated ExecutorService key to the idle-annotated IdleExecutor, so
    // code that asks for a plain ExecutorService with that annotation gets the same idle wrapper.
    bind(ExecutorService.class).annotatedWith(AnalyticsThreadExecutorOnIdle.class)
        .to(IdleExecutor.class, AnalyticsThreadExecutorOnIdle.class);
    bind(CacheTracker.Factory.class).toProvider(new CacheTrackerFactoryProvider()).asSingleton();

    bind(DashStoryImageFetchLogger.class).toProvider(new DashStoryImageFetchLoggerAutoProvider()).asSingleton();

    bind(CountersPrefWriter.class).toProvider(new CountersPrefWriterProvider()).asSingleton();
    bind(CountersPrefReader.class).toProvider(new CountersPrefReaderProvider()).asSingleton();

    bind(TimeWindowThrottlingPolicy.class).toProvider(new TimeWindowThrottlingPolicyAutoProvider()).asSingleton();
    bind(SampleRatioThrottlingPolicy.class).toProvider(new SampleRatioThrottlingPolicyAutoProvider()).asSingleton();

    bind(AnalyticsHighEventsRateReporter.class).toProvider(new AnalyticsHighEventsRateReporterAutoProvider())
        .asSingleton();

    bind(ActiveActivityTracker.class).toProvider(new ActiveActivityTrackerAutoProvider()).asSingleton();
    bind(AnalyticsTagProvider.class).to(ActiveActivityTracker.class);

    bind(CountersPrefKeyUtil.class).toProvider(new CountersPrefKeyUtilAutoProvider()).asSingleton();

    // NetworkDataLogger is bound to null so that injecting it still succeeds;
    // AnalyticsHttpDataLoggerFactory then creates no observer.
    bind(NetworkDataLogger.class).toInstance(null);

    // The FeatureStatusReporter set is declared here, so it can be injected even when no module
    // adds an entry.
    declareMultiBinding(FeatureStatusReporter.class);

    // Both singletons join the INeedInit set under the low-priority background-thread annotation.
    bindMulti(INeedInit.class, NeedsLowPriorityInitOnBackgroundThread.class)
        .add(AnalyticsInitializer.class)
        .add(DefaultAnalyticsLogger.class);

    // AnalyticsInitializer is registered again, this time in the device-id callback set; this
    // entry resolves to the same singleton as the init entry.
    bindMulti(DeviceIdChangedCallback.class).add(AnalyticsInitializer.class);

    ///////
    // Analytics Periodic Event Reporters
    ///////
    bind(ProcessStatusPeriodicReporter.class).toProvider(new ProcessStatusPeriodicReporterAutoProvider()).asSingleton();
    // The annotated set has to be declared before it can take the two periodic reporters added
    // next; each reporter is also bound as a singleton of its own.
    declareMultiBinding(IAnalyticsPeriodicEventReporter.class, ClientPeriodicReporters.class);
    bindMulti(IAnalyticsPeriodicEventReporter.class, ClientPeriodicReporters.class)
        .add(ProcessStatusPeriodicReporter.class);

    bind(FeatureStatusPeriodicReporter.class).toProvider(new FeatureStatusPeriodicReporterAutoProvider()).asSingleton();
    bindMulti(IAnalyticsPeriodicEventReporter.class, ClientPeriodicReporters.class)
        .add(FeatureStatusPeriodicReporter.class);

    // ActiveActivityTracker is also the AnalyticsTagProvider binding, so the singleton that gets
    // activity callbacks is the same one served as the tag provider.
    bindMulti(FbActivityListener.class).add(ActiveActivityTracker.class);

    bindMulti(GatekeeperSetProvider.class).add(OptionalAnalyticsGateKeeperSetProvider.class);
    // The TriState comes from the gatekeeper named by this string, which
    // OptionalAnalyticsGateKeeperSetProvider, added to the gatekeeper set just above, sits beside.
    bind(TriState.class).annotatedWith(IsOptionalAnalyticsEnabled.class)
        .toProvider(new GatekeeperProvider("fbandroid_optional_analytics"));

    // No asSingleton here, so each injection of CommonEventsBuilder calls its provider again.
    bind(CommonEventsBuilder.class).toProvider(new CommonEventsBuilderAutoProvider());
    // Unlike the other Boolean flags, which are not scoped, this one is a singleton and is worked
    // out once per injector.
    bind(Boolean.class).annotatedWith(IsThreadLoggingEnabled.class).toProvider(new IsThreadLoggingEnabledProvider()).asSingleton();
  }

  /**
   * Builds the reader only in the default process; every other process gets null, so callers there
   * must handle a missing reader.
   */
  private static class CountersPrefReaderProvider extends AbstractProvider<CountersPrefReader> {
    @Override
    public CountersPrefReader get() {
      final ProcessUtil processUtil = getInstance(ProcessUtil.class);
      final ProcessName currentProcessName = processUtil.getNameOfCurrentProcess();
      return currentProcessName.isDefaultProcess() ? new CountersPrefReader(
          getInstance(FbSharedPreferences.class),
          getInstance(CountersPrefKeyUtil.class)) : null;
    }
  }

  private static class CountersPrefWriterProvider extends AbstractProvider<CountersPrefWriter> {
    @Override
    public CountersPrefWriter get() {
      final ProcessUtil processUtil = getInstance(ProcessUtil.class);
      final ProcessName currentProcessName = processUtil.getNameOfCurrentProcess();
      // The reverse of the reader: the default process gets null, while any other process gets a
      // writer keyed by its short private process name. A default-process run therefore has a
      // reader and no writer, and a secondary-process run has a writer and no reader.
      return currentProcessName.isDefaultProcess() ? null : new CountersPrefWriter(
          getInstance(FbSharedPreferences.class),
          currentProcessName.getShortPrivateName(),
          getInstance(CountersPrefKeyUtil.class),
          getInstance(Clock.class));
    }
  }

  private static class AnalyticsThreadIdleExecutorProvider extends AbstractProvider<IdleExecutor> {
    @Override
    public IdleExecutor get() {
      // Fetches the AnalyticsThreadExecutor singleton, so the idle executor queues work onto the
      // same single analytics thread rather than a new pool.
      final ExecutorService executorService =
          getInstance(ExecutorService.class, AnalyticsThreadExecutor.class);
      final IdleExecutorFactory idleExecutorFactory = getInstance(IdleExecutorFactory.class);
      return idleExecutorFactory.create(executorService);
    }
  }

  private static class DefaultSingleThreadExecutorProvider extends AbstractProvider<ExecutorService> {
    @Override
    public ExecutorService get() {
      // Zero core threads, at most one thread, a five-second keep-alive and an unbounded queue
      // mean tasks wait in order and run one at a time; the thread can end after five idle
      // seconds, and another is created when work arrives. getLazy defers resolving
      // ThreadWorkLogger until it is first used.
      return new FbThreadPoolExecutor(
          0, 1, 5, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
          new NamedThreadFactory("AnalyticsThread-"),
          getLazy(ThreadWorkLogger.class));
    }
  }

  private static class DeferredHandlerProvider extends AbstractProvider<DeferredHandler> {
    @Override
    public DeferredHandler get() {
      // Each call builds a new DeferredHandler, but the asSingleton binding means configure's
      // binding calls this only once.
      return new DeferredHandler();
    }
  }

  /**
   * Factory class that creates AnalyticsHttpErrorReporter.
   */
  private static class AnalyticsHttpErrorReporterFactory implements FbHttpFlowObserverFactory {
    /**
     * These four collaborators are shared by every reporter that get creates.
     */
    private final AnalyticsLogger mAnalyticsLogger;
    private final FbHttpUtils mFbHttpUtils;
    private final ConnectivityManager mConnectivityManager;
    private final TimeWindowThrottlingPolicy mTimeWindowThrottlingPolicy;

    public AnalyticsHttpErrorReporterFactory(
        AnalyticsLogger analyticsLogger,
        FbHttpUtils fbHttpUtils,
        ConnectivityManager connectivityManager,
        TimeWindowThrottlingPolicy timeWindowThrottlingPolicy) {
      this.mAnalyticsLogger = analyticsLogger;
      this.mFbHttpUtils = fbHttpUtils;
      this.mConnectivityManager = connectivityManager;
      this.mTimeWindowThrottlingPolicy = timeWindowThrottlingPolicy;
    }

    /**
     * Each call returns a new AnalyticsHttpErrorReporter, so every HTTP flow gets its own observer
     * built from the same logger, utils, connectivity manager and throttling policy.
     */
    @Override
    public FbHttpFlowObserver get() {
      return new AnalyticsHttpErrorReporter(
          mAnalyticsLogger, mFbHttpUtils, mConnectivityManager, mTimeWindowThrottlingPolicy);
    }
  }

  private static class AnalyticsHttpErrorReporterFactoryProvider
      extends AbstractProvider<AnalyticsHttpErrorReporterFactory> {
    @Override
    public AnalyticsHttpErrorReporterFactory get() {
      // The AnalyticsLogger passed here resolves to the DefaultAnalyticsLogger singleton through
      // the link made in configure.
      return new AnalyticsHttpErrorReporterFactory(
          getInstance(AnalyticsLogger.class),
          getInstance(FbHttpUtils.class),
          getInstance(ConnectivityManager.class),
          getInstance(TimeWindowThrottlingPolicy.class));
    }
  }

  /**
   * Factory class that creates AnalyticsHttpDataLogger.
   */
  private static class AnalyticsHttpDataLoggerFactory implements FbHttpFlowObserverFactory {
    /**
     * May be null, because configure binds NetworkDataLogger to a null instance.
     */
    private final NetworkDataLogger mNetworkDataLogger;
    private final NetworkDataLogUtils mNetworkDataLogUtils;
    private final FbHttpUtils mFbHttpUtils;

    /**
     * Private, yet still reachable from AnalyticsHttpDataLoggerFactoryProvider, because both are
     * nested in the same outer class.
     */
    private AnalyticsHttpDataLoggerFactory(
        NetworkDataLogger networkDataLogger,
        NetworkDataLogUtils networkDataLogUtils,
        FbHttpUtils fbHttpUtils) {
      this.mNetworkDataLogger = networkDataLogger;
      this.mNetworkDataLogUtils = networkDataLogUtils;
      this.mFbHttpUtils = fbHttpUtils;
    }

    @Nullable
    @Override
    public FbHttpFlowObserver get() {
      // A null result means this factory adds no observer to the flow; otherwise each call builds
      // a new AnalyticsHttpDataLogger.
      return mNetworkDataLogger != null
          ? new AnalyticsHttpDataLogger(mNetworkDataLogger, mNetworkDataLogUtils, mFbHttpUtils) : null;
    }
  }

  private static class AnalyticsHttpDataLoggerFactoryProvider
      extends AbstractProvider<AnalyticsHttpDataLoggerFactory> {
    @Override
    public AnalyticsHttpDataLoggerFactory get() {
      return new AnalyticsHttpDataLoggerFactory(
          getInstance(NetworkDataLogger.class),
          getInstance(NetworkDataLogUtils.class),
          getInstance(FbHttpUtils.class));
    }
  }

  private static class DefaultAnalyticsConfigProvider extends AbstractProvider<AnalyticsConfig> {
    @Override
    public AnalyticsConfig get() {
      // Reports level NONE, no employee analytics, and false from willEventBeLogged for every
      // event name and core flag, so consumers see analytics as fully off.
      return new AnalyticsConfig() {

        @Override
        public Level getAnalyticsLevel() {
          return Level.NONE;
        }

        @Override
        public boolean isEmployeeAnalyticsEnabled() {
          return false;
        }

        @Override
        public boolean willEventBeLogged(String eventName, boolean isCoreEvent) {
          return false;
        }
      };
    }
  }

  /**
   * Public, unlike the other providers here; it combines the CacheCounters singleton with the
   * analytics-off AnalyticsConfig.
   */
  public static class CacheTrackerFactoryProvider extends AbstractProvider<CacheTracker.Factory> {
    @Override
    public CacheTracker.Factory get() {
      return new CacheTracker.Factory(
          getInstance(CacheCounters.class), getInstance(AnalyticsConfig.class));
    }
  }

  private static class AnalyticsLoggerActivityListenerProvider
      extends AbstractProvider<DefaultAnalyticsLogger.MyActivityListener> {
    @Override
    public DefaultAnalyticsLogger.MyActivityListener get() {
      // Resolving DefaultAnalyticsLogger first builds the logger singleton if needed; the listener
      // returned is the one that logger owns.
      return getInstance(DefaultAnalyticsLogger.class).getActivityListener();
    }
  }
}
