/*
 * Configures the dependency injector for the launchables app. It first declares a set of modules
 * as required and installs logging, shared-preference, launchables, UI, app-type and user-session
 * modules, then binds fixed values and providers. Each provider is an inner class that builds its
 * object when asked, often pulling the application Context from the application injector. The
 * shared-preference authority and permission are built from a package name chosen by the app's
 * audience. Auth state is fixed: the user id is null and the auth store always reports logged out.
 */
package com.facebook.home;

import android.app.KeyguardManager;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.preference.Preference;
import android.view.WindowManager;

import com.facebook.analytics.AnalyticsLogger;
import com.facebook.analytics.AnalyticsModule;
import com.facebook.analytics.CommonEventsBuilder;
import com.facebook.analytics.InteractionLogger;
import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.auth.datastore.LoggedInUserAuthDataStore;
import com.facebook.auth.module.LoggedInUserSessionManagerModule;
import com.facebook.auth.viewercontext.ViewerContext;
import com.facebook.base.SignatureType;
import com.facebook.base.module.FbBaseModule;
import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.executors.ExecutorsModule;
import com.facebook.common.file.FileModule;
import com.facebook.common.hardware.ScreenPowerState;
import com.facebook.common.market.GooglePlayIntentHelper;
import com.facebook.common.time.Clock;
import com.facebook.common.util.TriState;
import com.facebook.config.application.FbAppType;
import com.facebook.config.application.FbAppTypeModule;
import com.facebook.config.application.IntendedAudience;
import com.facebook.config.server.ServerConfig;
import com.facebook.content.FacebookOnlyIntentActionFactory;
import com.facebook.content.SecureContextHelper;
import com.facebook.dash.annotation.DashFeedStoreNuxExitPoint;
import com.facebook.dash.annotation.IsHomeScreenModeEnabled;
import com.facebook.dash.common.analytics.DashInteractionLogger;
import com.facebook.dash.common.annotation.IsDashEnabled;
import com.facebook.dash.common.annotation.IsDashSupportedByCurrentOS;
import com.facebook.dash.externalintent.DashExternalIntentHandler;
import com.facebook.dash.externalintent.DummyThirdPartyLauncherActivity;
import com.facebook.dash.externalintent.ThirdPartyLauncherActivityTarget;
import com.facebook.dash.launchables.LaunchablesModule;
import com.facebook.dash.statemachine.DashStateMachineManager;
import com.facebook.debug.log.AppLoggingModule;
import com.facebook.device.DeviceModule;
import com.facebook.device_id.DeviceIdModule;
import com.facebook.fbservice.module.BlueServiceModule;
import com.facebook.home.ui.CustomFontUtil;
import com.facebook.homeintent.HomeIntentModule;
import com.facebook.http.annotations.UserAgentString;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.intent.external.ExternalIntentHandler;
import com.facebook.nobreak.CatchMeIfYouCan;
import com.facebook.overscroll.module.OverscrollModule;
import com.facebook.prefs.provider.ApplicationPreferences;
import com.facebook.prefs.provider.IProvidePreferences;
import com.facebook.prefs.shared.AppSharedPreferencesModule;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.springs.module.SpringModule;
import com.facebook.ui.module.UiModule;
import com.facebook.user.model.User;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.inject.util.Providers;

import java.util.Calendar;
import java.util.List;

import javax.annotation.Nullable;

public class LaunchablesAppModule extends AbstractModule {
  /**
   * Appended to getPackageName(); for a PUBLIC audience this gives
   * "com.facebook.home.provider.ACCESS" as the provider permission.
   */
  private static final String PROVIDER_ACCESS_PERMISSION_SUFFIX = ".provider.ACCESS";
  /**
   * With a non-PUBLIC audience the authority becomes
   * "com.facebook.home.dev.provider.FbSharedPrefsProvider", so dev and public builds use different
   * preference providers.
   */
  private static final String PREFS_SERVICE_AUTHORITY_SUFFIX = ".provider.FbSharedPrefsProvider";
  /**
   * Decides the package name used for the preference provider strings, and is handed to
   * FbAppTypeModule in configure().
   */
  private final FbAppType mFbAppType;
  private final CatchMeIfYouCan mCatchMeIfYouCan;

  /**
   * Both arguments go through Preconditions.checkNotNull, so a null fails here with a
   * NullPointerException rather than later during configure().
   */
  public LaunchablesAppModule(FbAppType fbAppType, CatchMeIfYouCan catchMeIfYouCan) {
    mFbAppType = Preconditions.checkNotNull(fbAppType);
    mCatchMeIfYouCan = Preconditions.checkNotNull(catchMeIfYouCan);
  }

  @Override
  protected void configure() {
    // These modules are only declared as required, not installed here, so their bindings must come
    // from elsewhere in the injector setup.
    require(FbBaseModule.class);
    require(FileModule.class);
    require(BlueServiceModule.class);
    require(AnalyticsModule.class);
    require(DeviceIdModule.class);
    require(HomeIntentModule.class);
    require(SpringModule.class);
    require(DeviceModule.class);
    require(ExecutorsModule.class);

    install(new AppLoggingModule("launchables"));
    // The authority and permission must match the package the app is built as, which
    // getPackageName() picks from the audience.
    install(new AppSharedPreferencesModule(
            getPackageName() + PREFS_SERVICE_AUTHORITY_SUFFIX,
            getPackageName() + PROVIDER_ACCESS_PERMISSION_SUFFIX));

    install(new LaunchablesModule());
    install(new OverscrollModule());
    install(new UiModule());
    install(new FbAppTypeModule(mFbAppType));
    install(new LoggedInUserSessionManagerModule());

    // A null user id goes with the auth store below, which always reports that no one is logged
    // in.
    bind(String.class).annotatedWith(LoggedInUserId.class).toInstance(null);

    // The three dash feature flags are fixed to true and do not depend on the OS version or any
    // setting.
    bind(Boolean.class).annotatedWith(IsDashEnabled.class).toInstance(true);
    bind(Boolean.class).annotatedWith(IsDashSupportedByCurrentOS.class).toInstance(true);
    bind(Boolean.class).annotatedWith(IsHomeScreenModeEnabled.class).toInstance(true);
    // One CustomFontUtil is shared, so fonts are loaded once for every consumer that injects it.
    bind(CustomFontUtil.class).toProvider(new CustomFontUtilProvider()).asSingleton();
    // Unlike most bindings here this one has no singleton scope, so the helper is built by the
    // provider when requested.
    bind(GooglePlayIntentHelper.class).toProvider(new GooglePlayIntentHelperProvider());
    bind(DashInteractionLogger.class).toProvider(new DashInteractionLoggerProvider()).asSingleton();
    bind(DashStateMachineManager.class).toProvider(new DashStateMachineProvider()).asSingleton();
    // This annotated ComponentName is what ExternalIntentHandlerProvider asks for when it builds
    // the intent handler.
    bind(ComponentName.class)
        .annotatedWith(ThirdPartyLauncherActivityTarget.class)
        .toProvider(new ThirdPartyLauncherActivityComponentNameProvider())
        .asSingleton();
    // The binding type is ExternalIntentHandler, but the provider builds a
    // DashExternalIntentHandler.
    bind(ExternalIntentHandler.class)
        .toProvider(new ExternalIntentHandlerProvider()).asSingleton();
    // A second ComponentName binding, told apart from the one above only by its annotation; it
    // points at HomeActivity.
    bind(ComponentName.class).annotatedWith(DashFeedStoreNuxExitPoint.class)
        .toProvider(new FeedStoreNuxExitPointProvider()).asSingleton();
    // Application preferences come from a provider whose list is always empty, so no extra
    // preference entries are contributed.
    bind(IProvidePreferences.class)
        .annotatedWith(ApplicationPreferences.class)
        .toProvider(new LaunchablesSamplePreferencesProvider());
    bind(FacebookOnlyIntentActionFactory.class)
        .toProvider(new FacebookOnlyIntentActionFactoryProvider())
        .asSingleton();
    // A fixed user agent string; LaunchablesAppServerConfig.getUserAgent() separately returns an
    // empty string.
    bind(String.class).annotatedWith(UserAgentString.class).toInstance("FB/SAMPLE_DEV");
    // Singleton scope means the system property for the API server is read only when the one
    // config is first built.
    bind(ServerConfig.class).toProvider(new ServerConfigProvider()).asSingleton();
    // The viewer context has a fixed user id and token and is bound as one shared instance, apart
    // from the auth store, whose getViewerContext() returns null.
    ViewerContext viewerContext =
        ViewerContext.newBuilder().setUserId("foo").setAuthToken("auth").build();
    bind(ViewerContext.class).toInstance(viewerContext);
    bind(LoggedInUserAuthDataStore.class).toProvider(new LoggedInUserAuthDataStoreProvider());
    bind(WallpaperManager.class).toProvider(new WallpaperManagerProvider());
    bind(WindowManager.class).toProvider(new WindowManagerProvider());
    bind(Calendar.class).toProvider(new CalendarProvider());
  }

  /**
   * Only IntendedAudience.PUBLIC gives "com.facebook.home"; every other audience gets
   * "com.facebook.home.dev".
   */
  private String getPackageName() {
    return mFbAppType.getAudience() == IntendedAudience.PUBLIC ?
        "com.facebook.home" : "com.facebook.home.dev";
  }

  /**
   * Calendar.getInstance() returns a new calendar at the current time in the default zone, so each
   * injection sees the time of that call.
   */
  private class CalendarProvider extends AbstractProvider<Calendar> {
    @Override
    public Calendar get() {
      return Calendar.getInstance();
    }
  }

  /**
   * Looks up the window service through the application Context from the application injector, so
   * the result is not tied to an activity.
   */
  private class WindowManagerProvider extends AbstractProvider<WindowManager> {
    @Override
    public WindowManager get() {
      return (WindowManager) getApplicationInjector()
          .getInstance(Context.class)
          .getSystemService(Context.WINDOW_SERVICE);
    }
  }

  private class WallpaperManagerProvider extends AbstractProvider<WallpaperManager> {
    @Override
    public WallpaperManager get() {
      // Uses the application Context so the manager does not hold a reference to any activity.
      return WallpaperManager.getInstance(getApplicationInjector().getInstance(Context.class));
    }
  }

  /**
   * Every get() builds a new AlwaysLoggedOutAuthDataStore; all of them answer alike, so the
   * instances are interchangeable.
   */
  private class LoggedInUserAuthDataStoreProvider
      extends AbstractProvider<LoggedInUserAuthDataStore> {
    @Override
    public LoggedInUserAuthDataStore get() {
      return new AlwaysLoggedOutAuthDataStore();
    }
  }

  /**
   * Auth store with fixed answers: never logged in, never logging out, and a null user and viewer
   * context.
   */
  private class AlwaysLoggedOutAuthDataStore implements LoggedInUserAuthDataStore {
    @Override
    public boolean isLoggedIn() {
      return false;
    }

    @Override
    public User getLoggedInUser() {
      return null;
    }

    @Override
    public boolean isLoggingOut() {
      return false;
    }

    @Override
    @Nullable
    public ViewerContext getViewerContext() {
      return null;
    }
  }

  /**
   * Bound as a singleton in configure(), so only one config, and one read of the server address
   * property, happens per injector.
   */
  private class ServerConfigProvider extends AbstractProvider<ServerConfig> {
    @Override
    public ServerConfig get() {
      return new LaunchablesAppServerConfig();
    }
  }

  private class FacebookOnlyIntentActionFactoryProvider
      extends AbstractProvider<FacebookOnlyIntentActionFactory> {
    @Override
    public FacebookOnlyIntentActionFactory get() {
      // The signature type comes from the injected FbAppType, which decides which intent actions
      // the factory builds.
      SignatureType signatureType = getInstance(FbAppType.class).getSignatureType();
      return new FacebookOnlyIntentActionFactory(signatureType);
    }
  }

  private class LaunchablesSamplePreferencesProvider extends AbstractProvider<IProvidePreferences> {
    @Override
    public IProvidePreferences get() {
      // Anonymous implementation whose list is a new, empty, mutable list on each call.
      return new IProvidePreferences() {
        @Override
        public List<Preference> getPreferenceList(Context context) {
          return Lists.newLinkedList();
        }
      };
    }
  }

  private class ExternalIntentHandlerProvider extends AbstractProvider<DashExternalIntentHandler> {
    @Override
    public DashExternalIntentHandler get() {
      // The ComponentName is fetched with the ThirdPartyLauncherActivityTarget annotation, so the
      // handler gets the component for DummyThirdPartyLauncherActivity.
      return new DashExternalIntentHandler(
          getInstance(ComponentName.class, ThirdPartyLauncherActivityTarget.class),
          getInstance(SecureContextHelper.class),
          getInstance(KeyguardManager.class),
          getInstance(CommonEventsBuilder.class),
          getInstance(AnalyticsLogger.class),
          getInstance(DashInteractionLogger.class),
          getInstance(FbErrorReporter.class));
    }
  }

  private class DashInteractionLoggerProvider extends AbstractProvider<DashInteractionLogger> {
    @Override
    public DashInteractionLogger get() {
      // The last argument is a provider that always yields TriState.NO, so the logger sees that
      // value fixed as NO.
      return new DashInteractionLogger(
          getInstance(InteractionLogger.class),
          getInstance(ScreenPowerState.class),
          getInstance(FbSharedPreferences.class),
          getInstance(Clock.class),
          Providers.<TriState>of(TriState.NO));
    }
  }

  private class ThirdPartyLauncherActivityComponentNameProvider
      extends AbstractProvider<ComponentName> {
    @Override
    public ComponentName get() {
      // Dummy component name: we never need to actually invoke that activity
      return new ComponentName(
          getApplicationInjector().getInstance(Context.class), DummyThirdPartyLauncherActivity.class
      );
    }
  }

  private class FeedStoreNuxExitPointProvider extends AbstractProvider<ComponentName> {
    @Override
    public ComponentName get() {
      // The exit point of the feed-store NUX is this app's HomeActivity, resolved against the
      // application Context.
      return new ComponentName(
          getApplicationInjector().getInstance(Context.class), HomeActivity.class);
    }
  }

  private class DashStateMachineProvider extends AbstractProvider<DashStateMachineManager> {
    @Override
    public DashStateMachineManager get() {
      return new DashStateMachineManager();
    }
  }

  private class GooglePlayIntentHelperProvider extends AbstractProvider<GooglePlayIntentHelper> {
    @Override
    public GooglePlayIntentHelper get() {
      // Gets PackageManager from the application injector and passes it to the helper's
      // constructor.
      return new GooglePlayIntentHelper(getApplicationInjector().getInstance(PackageManager.class));
    }
  }

  private class CustomFontUtilProvider extends AbstractProvider<CustomFontUtil> {
    @Override
    public CustomFontUtil get() {
      // Built with the application Context; the singleton binding in configure() makes this run
      // once.
      return new CustomFontUtil(getApplicationInjector().getInstance(Context.class));
    }
  }
}
