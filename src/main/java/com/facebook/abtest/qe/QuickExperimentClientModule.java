/*
 * Wires the quick-experiment client into the injector, and its Multiprocess affinity lets it load
 * in more than one process. configure first checks that the app-type module is present and
 * requires the modules these services depend on. It then binds each service to its generated
 * auto-provider, marks the shared ones as singletons, and registers initializers to run on
 * background threads. The memory-cache initializer is obtained from the cache binding itself, so
 * it works on the same cache singleton. Once the injector is built, onInitialized attaches the
 * report data supplier to error reports.
 */
package com.facebook.abtest.qe;

import com.facebook.abtest.qe.annotations.IsFullExperimentSyncEnabled;
import com.facebook.abtest.qe.annotations.LoggedInUserIdHash;
import com.facebook.abtest.qe.annotations.ShouldAppFetchOnForeground;
import com.facebook.abtest.qe.annotations.ShouldPersistRecentExperiments;
import com.facebook.abtest.qe.cache.QuickExperimentMemoryCache;
import com.facebook.abtest.qe.cache.QuickExperimentMemoryCacheImpl;
import com.facebook.abtest.qe.cache.QuickExperimentMemoryCacheImplAutoProvider;
import com.facebook.abtest.qe.cache.QuickExperimentMemoryCacheObserverManager;
import com.facebook.abtest.qe.cache.QuickExperimentMemoryCacheObserverManagerAutoProvider;
import com.facebook.abtest.qe.db.CustomContentSerialization;
import com.facebook.abtest.qe.db.CustomContentSerializationAutoProvider;
import com.facebook.abtest.qe.db.QuickExperimentContract;
import com.facebook.abtest.qe.db.QuickExperimentContractAutoProvider;
import com.facebook.abtest.qe.db.QuickExperimentDeserializer;
import com.facebook.abtest.qe.db.QuickExperimentDeserializerAutoProvider;
import com.facebook.abtest.qe.db.ReadExperimentsHandler;
import com.facebook.abtest.qe.db.ReadExperimentsHandlerAutoProvider;
import com.facebook.abtest.qe.experiments.DbDeletionExperiment;
import com.facebook.abtest.qe.experiments.DbDeletionExperimentAutoProvider;
import com.facebook.abtest.qe.framework.QuickExperimentController;
import com.facebook.abtest.qe.framework.QuickExperimentControllerImpl;
import com.facebook.abtest.qe.framework.QuickExperimentControllerImplAutoProvider;
import com.facebook.abtest.qe.framework.QuickExperimentInfoAdapterFactory;
import com.facebook.abtest.qe.framework.QuickExperimentInfoAdapterFactoryAutoProvider;
import com.facebook.abtest.qe.log.QuickExperimentLogger;
import com.facebook.abtest.qe.log.QuickExperimentLoggerAutoProvider;
import com.facebook.abtest.qe.log.QuickExperimentReportDataSupplier;
import com.facebook.abtest.qe.log.QuickExperimentReportDataSupplierAutoProvider;
import com.facebook.abtest.qe.multiprocess.QuickExperimentBroadcastManager;
import com.facebook.abtest.qe.multiprocess.QuickExperimentBroadcastManagerAutoProvider;
import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoResultHelper;
import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoResultHelperAutoProvider;
import com.facebook.abtest.qe.registry.QuickExperimentSpecificationHolder;
import com.facebook.abtest.qe.service.QuickExperimentAppRestarter;
import com.facebook.abtest.qe.service.QuickExperimentAppRestarterAutoProvider;
import com.facebook.abtest.qe.service.QuickExperimentRefresher;
import com.facebook.abtest.qe.service.QuickExperimentRefresherAutoProvider;
import com.facebook.abtest.qe.utils.LocaleUtil;
import com.facebook.abtest.qe.utils.LocaleUtilAutoProvider;
import com.facebook.abtest.qe.utils.LoggedInUserIdHashProvider;
import com.facebook.abtest.qe.utils.QuickExperimentUtil;
import com.facebook.abtest.qe.utils.QuickExperimentUtilAutoProvider;
import com.facebook.analytics.AnalyticsClientModule;
import com.facebook.apprestarter.AppRestarterModule;
import com.facebook.auth.module.LoggedInUserAuthModule;
import com.facebook.auth.userscope.UserScoped;
import com.facebook.base.broadcast.BroadcastModule;
import com.facebook.base.module.FbBaseModule;
import com.facebook.common.errorreporting.ErrorReportingModule;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.executors.ExecutorsModule;
import com.facebook.common.init.AppInitModule;
import com.facebook.common.init.INeedInit;
import com.facebook.common.init.NeedsHighPriorityInitOnBackgroundThread;
import com.facebook.common.json.FbJsonModule;
import com.facebook.common.manifest.ManifestModule;
import com.facebook.common.noncriticalinit.NeedsAfterUILoadedInitOnBackgroundThread;
import com.facebook.common.noncriticalinit.NonCriticalInitModule;
import com.facebook.common.process.Multiprocess;
import com.facebook.common.process.ProcessModule;
import com.facebook.common.systemservice.SystemServiceModule;
import com.facebook.common.time.TimeModule;
import com.facebook.config.application.FbAppTypeModule;
import com.facebook.database.module.DatabaseModule;
import com.facebook.fbservice.module.BlueServiceModule;
import com.facebook.http.common.FbHttpModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferencesModule;

/**
 * This module contains the modules needed to run QuickExperiments in any process
 */
@Multiprocess(affinity = Multiprocess.Affinity.Multiple)
public class QuickExperimentClientModule extends AbstractLibraryModule {

  @Override
  protected void configure() {
    // This only asserts that the app-type module is installed rather than requiring it, so the
    // including app must install it itself. The expiration strategy bound below injects FbAppType
    // to decide which experiments apply.
    assertModuleInstalled(FbAppTypeModule.class);

    // Each required module is installed as a dependency, so the auto-providers below can resolve
    // what they inject.
    require(AppRestarterModule.class);
    require(FbBaseModule.class);
    require(AnalyticsClientModule.class);
    require(TimeModule.class);
    require(ExecutorsModule.class);
    require(BroadcastModule.class);
    require(BlueServiceModule.class);
    require(ProcessModule.class);
    require(ManifestModule.class);
    require(DatabaseModule.class);
    require(FbHttpModule.class);
    require(FbJsonModule.class);
    require(FbSharedPreferencesModule.class);
    require(LoggedInUserAuthModule.class);
    require(ErrorReportingModule.class);
    require(SystemServiceModule.class);
    require(AppInitModule.class);
    require(NonCriticalInitModule.class);

    // Unlike the singleton bindings that follow, this binding is left unscoped.
    bind(LocaleUtil.class).toProvider(new LocaleUtilAutoProvider());
    bind(QuickExperimentUtil.class).toProvider(new QuickExperimentUtilAutoProvider()).asSingleton();
    // The strategy is unscoped, so each injection runs its constructor again and rebuilds the
    // blacklist and name-to-specification map from the registered holders.
    bind(QuickExperimentExpirationStrategy.class).toProvider(new QuickExperimentExpirationStrategyAutoProvider());
    bind(QuickExperimentLogger.class).toProvider(new QuickExperimentLoggerAutoProvider()).asSingleton();

    // The concrete cache is bound as a singleton and the interface is pointed at it below, so
    // injecting either type yields the same instance.
    bind(QuickExperimentMemoryCacheImpl.class).toProvider(new QuickExperimentMemoryCacheImplAutoProvider()).asSingleton();
    bind(QuickExperimentMemoryCacheObserverManager.class)
        .toProvider(new QuickExperimentMemoryCacheObserverManagerAutoProvider())
        .asSingleton();
    bind(QuickExperimentMemoryCache.class).to(QuickExperimentMemoryCacheImpl.class);
    // The initializer comes from the private provider at the end of this module, which asks the
    // cache binding for it, so it acts on the cache singleton.
    bind(QuickExperimentMemoryCache.QuickExperimentMemoryCacheInitializer.class)
        .toProvider(new QuickExperimentMemoryCacheInitializerProvider());

    // The binding names the provider class rather than an instance, so the injector constructs
    // IsFullExperimentSyncEnabledProvider and injects its employee-status provider.
    // QuickExperimentPrefsModule asserts that this binding exists.
    bind(Boolean.class).annotatedWith(IsFullExperimentSyncEnabled.class).toProvider(IsFullExperimentSyncEnabledProvider.class);
    // The user id hash is bound in UserScoped rather than as an app-wide singleton.
    bind(String.class).annotatedWith(LoggedInUserIdHash.class).toProvider(new LoggedInUserIdHashProvider()).in(UserScoped.class);

    bind(QuickExperimentInfoAdapterFactory.class).toProvider(new QuickExperimentInfoAdapterFactoryAutoProvider()).asSingleton();

    // As with the cache, the interface is aliased to the singleton implementation, so both resolve
    // to one controller.
    bind(QuickExperimentController.class).to(QuickExperimentControllerImpl.class);
    bind(QuickExperimentControllerImpl.class).toProvider(new QuickExperimentControllerImplAutoProvider()).asSingleton();

    bind(QuickExperimentContract.class).toProvider(new QuickExperimentContractAutoProvider()).asSingleton();
    bind(SyncQuickExperimentMetaInfoResultHelper.class)
        .toProvider(new SyncQuickExperimentMetaInfoResultHelperAutoProvider())
        .asSingleton();
    bind(CustomContentSerialization.class).toProvider(new CustomContentSerializationAutoProvider());
    bind(ReadExperimentsHandler.class).toProvider(new ReadExperimentsHandlerAutoProvider());
    bind(QuickExperimentAppRestarter.class).toProvider(new QuickExperimentAppRestarterAutoProvider()).asSingleton();
    bind(QuickExperimentBroadcastManager.class).toProvider(new QuickExperimentBroadcastManagerAutoProvider());
    // Declares the set that other modules add specification holders to.
    // QuickExperimentExpirationStrategy receives this whole set and throws if one experiment name
    // maps to two different specification objects.
    declareMultiBinding(QuickExperimentSpecificationHolder.class);

    bind(QuickExperimentRefresher.class).toProvider(new QuickExperimentRefresherAutoProvider()).asSingleton();

    bind(QuickExperimentReportDataSupplier.class).toProvider(new QuickExperimentReportDataSupplierAutoProvider()).asSingleton();

    // The cache initializer is registered for high-priority background init, while the two
    // registrations below are for background init after the UI has loaded.
    bindMulti(INeedInit.class, NeedsHighPriorityInitOnBackgroundThread.class)
        .add(QuickExperimentMemoryCache.QuickExperimentMemoryCacheInitializer.class);
    bindMulti(INeedInit.class, NeedsAfterUILoadedInitOnBackgroundThread.class)
    	.add(QuickExperimentReportDataSupplier.class)
    	.add(QuickExperimentMemoryCacheObserverManager.class);

    // By default, this is false.
    bind(Boolean.class).annotatedWith(ShouldAppFetchOnForeground.class).toInstance(false);

    bind(DbDeletionExperiment.class).toProvider(new DbDeletionExperimentAutoProvider());

    // By default, recent removed experiments should be persisted.
    bind(Boolean.class).annotatedWith(ShouldPersistRecentExperiments.class).toInstance(true);

    // The deserializer is shared as a single instance for this injector.
    bind(QuickExperimentDeserializer.class).toProvider(new QuickExperimentDeserializerAutoProvider()).asSingleton();
  }

  @Override
  public void onInitialized(FbInjector injector) {
    // The singleton report data supplier is attached under the key active_quick_experiments as
    // lazy custom data, so the reporter reads it when it needs it rather than at registration.
    injector.getInstance(FbErrorReporter.class).putLazyCustomData(
        "active_quick_experiments",
        injector.getInstance(QuickExperimentReportDataSupplier.class));
  }

  /**
   * Resolves the cache initializer on demand through the QuickExperimentMemoryCache binding, which
   * configure points at the singleton implementation.
   */
  private static class QuickExperimentMemoryCacheInitializerProvider
      extends AbstractProvider<QuickExperimentMemoryCache.QuickExperimentMemoryCacheInitializer> {
    @Override
    public QuickExperimentMemoryCache.QuickExperimentMemoryCacheInitializer get() {
      return getInstance(QuickExperimentMemoryCache.class).getInitializer();
    }
  }
}
