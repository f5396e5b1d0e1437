/*
 * Registers the quick-experiment database, protocol, service-handler and background-sync classes
 * with the injector, and routes their service operations. configure checks that ServerConfig is
 * already bound and declares the modules this one depends on. It binds each class to its generated
 * provider and adds classes to shared multibinding sets for privacy-key clearing, after-UI init,
 * user data and background tasks. onInitialized sends the SYNC_QE and LOG_TO_QE operation types to
 * QuickExperimentQueue. That queue's handler, built by the nested provider, joins the database
 * handler and the sync handler into one object.
 */
package com.facebook.abtest.qe.service.module;

import com.facebook.abtest.qe.QuickExperimentClientModule;
import com.facebook.abtest.qe.QuickExperimentPrefsModule;
import com.facebook.abtest.qe.data.QuickExperimentConfigPrefKeys;
import com.facebook.abtest.qe.data.QuickExperimentConfigPrefKeysAutoProvider;
import com.facebook.abtest.qe.db.ExperimentsProviderTable;
import com.facebook.abtest.qe.db.ExperimentsProviderTableAutoProvider;
import com.facebook.abtest.qe.db.QuickExperimentContentProvider;
import com.facebook.abtest.qe.db.QuickExperimentContentProviderAutoProvider;
import com.facebook.abtest.qe.db.QuickExperimentDbSchemaPart;
import com.facebook.abtest.qe.db.QuickExperimentDbSchemaPartAutoProvider;
import com.facebook.abtest.qe.db.QuickExperimentDbSupplier;
import com.facebook.abtest.qe.db.QuickExperimentDbSupplierAutoProvider;
import com.facebook.abtest.qe.db.WriteExperimentsHandler;
import com.facebook.abtest.qe.db.WriteExperimentsHandlerAutoProvider;
import com.facebook.abtest.qe.log.RecentUIDsUtil;
import com.facebook.abtest.qe.log.RecentUIDsUtilAutoProvider;
import com.facebook.abtest.qe.protocol.sync.Logging.QuickExperimentLoggingMethod;
import com.facebook.abtest.qe.protocol.sync.Logging.QuickExperimentLoggingMethodAutoProvider;
import com.facebook.abtest.qe.protocol.sync.QuickExperimentApiMethodsHelper;
import com.facebook.abtest.qe.protocol.sync.QuickExperimentApiMethodsHelperAutoProvider;
import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoMethod;
import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoMethodAutoProvider;
import com.facebook.abtest.qe.protocol.sync.user.SyncMultiQuickExperimentUserInfoMethod;
import com.facebook.abtest.qe.protocol.sync.user.SyncMultiQuickExperimentUserInfoMethodAutoProvider;
import com.facebook.abtest.qe.protocol.sync.user.SyncMultiQuickExperimentUserInfoResultHelper;
import com.facebook.abtest.qe.protocol.sync.user.SyncMultiQuickExperimentUserInfoResultHelperAutoProvider;
import com.facebook.abtest.qe.service.OperationTypes;
import com.facebook.abtest.qe.service.QuickExperimentDbCleaner;
import com.facebook.abtest.qe.service.QuickExperimentDbCleanerAutoProvider;
import com.facebook.abtest.qe.service.QuickExperimentDbServiceHandler;
import com.facebook.abtest.qe.service.QuickExperimentDbServiceHandlerAutoProvider;
import com.facebook.abtest.qe.service.QuickExperimentRefresher;
import com.facebook.abtest.qe.service.QuickExperimentSyncServiceHandler;
import com.facebook.abtest.qe.service.QuickExperimentSyncServiceHandlerAutoProvider;
import com.facebook.abtest.qe.service.background.SyncQuickExperimentBackgroundTask;
import com.facebook.abtest.qe.service.background.SyncQuickExperimentBackgroundTaskAutoProvider;
import com.facebook.abtest.qe.settings.QuickExperimentUserOverride;
import com.facebook.abtest.qe.settings.QuickExperimentUserOverrideAutoProvider;
import com.facebook.auth.login.LoginModule;
import com.facebook.auth.module.LoggedInUserAuthModule;
import com.facebook.auth.privacy.IHaveUserData;
import com.facebook.backgroundtasks.BackgroundTask;
import com.facebook.backgroundtasks.BackgroundTaskModule;
import com.facebook.common.executors.ExecutorsModule;
import com.facebook.common.init.AppInitModule;
import com.facebook.common.init.INeedInit;
import com.facebook.common.json.FbJsonModule;
import com.facebook.common.noncriticalinit.NeedsAfterUILoadedInitOnBackgroundThread;
import com.facebook.common.noncriticalinit.NonCriticalInitModule;
import com.facebook.common.process.Multiprocess;
import com.facebook.common.time.TimeModule;
import com.facebook.config.server.ServerConfig;
import com.facebook.database.module.DatabaseModule;
import com.facebook.fbservice.module.BlueServiceModule;
import com.facebook.fbservice.service.BlueServiceHandler;
import com.facebook.fbservice.service.BlueServiceRegistry;
import com.facebook.fbservice.service.FilterChainLink;
import com.facebook.http.common.FbHttpModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferencesModule;
import com.facebook.prefs.shared.IHavePrivacyCriticalKeysToClear;

/**
 * The module is marked with default-process affinity, so its bindings are tied to that process.
 */
@Multiprocess(affinity = Multiprocess.Affinity.DefaultProcessOnly)
public class QuickExperimentServiceModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    // This module never binds ServerConfig itself, so another module must already supply it before
    // configure runs.
    assertBindingInstalled(ServerConfig.class);

    require(BackgroundTaskModule.class);
    require(BlueServiceModule.class);
    require(ExecutorsModule.class);
    require(FbJsonModule.class);
    require(FbSharedPreferencesModule.class);
    require(FbHttpModule.class);
    require(QuickExperimentClientModule.class);
    require(TimeModule.class);
    require(DatabaseModule.class);
    require(AppInitModule.class);
    require(NonCriticalInitModule.class);
    require(LoginModule.class);
    require(LoggedInUserAuthModule.class);

    // Unlike the require calls, which only name dependencies, this installs a new
    // QuickExperimentPrefsModule instance here.
    install(new QuickExperimentPrefsModule());

    // The content provider is an Android component, so it goes through bindComponent instead of a
    // plain bind.
    bindComponent(QuickExperimentContentProvider.class)
        .toProvider(new QuickExperimentContentProviderAutoProvider());
    // The schema part and the database supplier are singletons, so every injection point shares
    // one instance of each.
    bind(QuickExperimentDbSchemaPart.class)
        .toProvider(new QuickExperimentDbSchemaPartAutoProvider())
        .asSingleton();
    bind(QuickExperimentDbSupplier.class)
        .toProvider(new QuickExperimentDbSupplierAutoProvider())
        .asSingleton();
    bind(ExperimentsProviderTable.class)
        .toProvider(new ExperimentsProviderTableAutoProvider());
    bind(WriteExperimentsHandler.class)
        .toProvider(new WriteExperimentsHandlerAutoProvider());

    bind(SyncQuickExperimentMetaInfoMethod.class)
        .toProvider(new SyncQuickExperimentMetaInfoMethodAutoProvider());
    bind(QuickExperimentApiMethodsHelper.class)
        .toProvider(new QuickExperimentApiMethodsHelperAutoProvider());
    bind(QuickExperimentLoggingMethod.class)
        .toProvider(new QuickExperimentLoggingMethodAutoProvider());
    // The handler for the quick-experiment queue is context-local and is assembled by the nested
    // provider at the end of this class.
    bind(BlueServiceHandler.class)
        .annotatedWith(QuickExperimentQueue.class)
        .toProvider(new BlueServiceHandlerForQuickExperimentProvider())
        .asContextLocal();
    bind(QuickExperimentDbServiceHandler.class)
        .toProvider(new QuickExperimentDbServiceHandlerAutoProvider());
    bind(QuickExperimentSyncServiceHandler.class)
        .toProvider(new QuickExperimentSyncServiceHandlerAutoProvider());

    bind(SyncMultiQuickExperimentUserInfoMethod.class)
        .toProvider(new SyncMultiQuickExperimentUserInfoMethodAutoProvider());
    bind(SyncMultiQuickExperimentUserInfoResultHelper.class)
        .toProvider(new SyncMultiQuickExperimentUserInfoResultHelperAutoProvider());

    // Because this is a singleton and the same class is added to the BackgroundTask set below, the
    // set and direct injections share one task instance.
    bind(SyncQuickExperimentBackgroundTask.class)
        .toProvider(new SyncQuickExperimentBackgroundTaskAutoProvider())
        .asSingleton();

    bind(QuickExperimentDbCleaner.class)
        .toProvider(new QuickExperimentDbCleanerAutoProvider());

    bind(QuickExperimentUserOverride.class)
        .toProvider(new QuickExperimentUserOverrideAutoProvider())
        .asSingleton();
    bind(RecentUIDsUtil.class)
        .toProvider(new RecentUIDsUtilAutoProvider())
        .asSingleton();

    bind(QuickExperimentConfigPrefKeys.class)
        .toProvider(new QuickExperimentConfigPrefKeysAutoProvider());

    // These preference keys include the fetch-time, foreground-time and locale keys the background
    // task reads. If they are cleared, its getLong defaults fall back to 0, so a logged-in user
    // gets a sync on the next check.
    bindMulti(IHavePrivacyCriticalKeysToClear.class)
      .add(QuickExperimentConfigPrefKeys.class);

    // Both classes join the init set that carries the after-UI, background-thread annotation.
    // QuickExperimentDbCleaner is also bound above and added to the user-data set next, so it is
    // reached by three routes.
    bindMulti(INeedInit.class, NeedsAfterUILoadedInitOnBackgroundThread.class)
        .add(QuickExperimentRefresher.class)
        .add(QuickExperimentDbCleaner.class);

    bindMulti(IHaveUserData.class)
        .add(QuickExperimentDbCleaner.class);

    // Adding the task to this set is how it reaches the background task machinery in addition to
    // its direct binding.
    bindMulti(BackgroundTask.class)
        .add(SyncQuickExperimentBackgroundTask.class);
  }

  @Override
  public void onInitialized(FbInjector injector) {
    // The superclass initialization runs before the operation types are registered.
    super.onInitialized(injector);

    BlueServiceRegistry mBlueServiceRegistry = injector.getInstance(BlueServiceRegistry.class);
    // SYNC_QE is the operation the background task starts. Sending it to the queue that the task
    // also lists in getServiceQueuesThatNeedToBeIdle ties the task to this queue's work.
    mBlueServiceRegistry
        .registerOperation(OperationTypes.SYNC_QE, QuickExperimentQueue.class);

    // LOG_TO_QE shares the same queue, so logging operations also pass through the handler built
    // below.
    mBlueServiceRegistry
        .registerOperation(OperationTypes.LOG_TO_QE, QuickExperimentQueue.class);
  }

  /**
   * Supplies the context-local BlueServiceHandler bound for QuickExperimentQueue at the top of
   * configure.
   */
  private static class BlueServiceHandlerForQuickExperimentProvider extends
    AbstractProvider<BlueServiceHandler> {
    @Override
    public BlueServiceHandler get() {
        // The database handler is given first and the sync handler second. Every SYNC_QE and
        // LOG_TO_QE operation reaches this single combined object, so changing the argument order
        // changes which handler the chain starts with.
        return new FilterChainLink(
            getInstance(QuickExperimentDbServiceHandler.class),
            getInstance(QuickExperimentSyncServiceHandler.class));
    }
  }
}
