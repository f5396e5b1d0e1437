/*
 * Wires the logged-in-user auth layer into the injector. It pulls in the modules it relies on,
 * checks that the user-session bindings come from elsewhere, and binds the user id, user key,
 * employee flag, viewer context, credentials and logout and cleanup helpers. Derived values are
 * chained: the user id and key come from the @LoggedInUser User, and the viewer-context id and key
 * come from the ViewerContext, which itself comes from the ViewerContextManager. The id, key and
 * credential providers return null instead of throwing when their source user or viewer context is
 * null, so injected values of these kinds can be null.
 */
package com.facebook.auth.module;

import com.facebook.auth.annotations.IsMeUserAnEmployee;
import com.facebook.auth.annotations.LoggedInUser;
import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.auth.annotations.LoggedInUserKey;
import com.facebook.auth.annotations.ViewerContextUserId;
import com.facebook.auth.annotations.ViewerContextUserKey;
import com.facebook.auth.component.AuthComponent;
import com.facebook.auth.credentials.UserTokenCredentials;
import com.facebook.auth.datastore.AuthDataStore;
import com.facebook.auth.datastore.LoggedInUserAuthDataStore;
import com.facebook.auth.event.AuthEventBus;
import com.facebook.auth.event.AuthEventBusAutoProvider;
import com.facebook.auth.login.AuthDataStoreLogoutHelper;
import com.facebook.auth.login.AuthDataStoreLogoutHelperAutoProvider;
import com.facebook.auth.login.PreferencesCleaner;
import com.facebook.auth.login.PreferencesCleanerAutoProvider;
import com.facebook.auth.protocol.GetLoggedInUserMethod;
import com.facebook.auth.protocol.GetLoggedInUserMethodAutoProvider;
import com.facebook.auth.protocol.UserFqlHelper;
import com.facebook.auth.protocol.UserFqlHelperAutoProvider;
import com.facebook.auth.userscope.EmptyViewerContextManager;
import com.facebook.auth.userscope.EmptyViewerContextManagerAutoProvider;
import com.facebook.auth.userscope.UserScope;
import com.facebook.auth.userscope.UserScoped;
import com.facebook.auth.viewercontext.ViewerContext;
import com.facebook.auth.viewercontext.ViewerContextFactory;
import com.facebook.auth.viewercontext.ViewerContextFactoryAutoProvider;
import com.facebook.auth.viewercontext.ViewerContextManager;
import com.facebook.auth.viewercontext.impl.ViewerContextManagerImpl;
import com.facebook.auth.viewercontext.impl.ViewerContextManagerProvider;
import com.facebook.common.activitylistener.FbActivityListener;
import com.facebook.common.activitylistener.FbActivityListenerModule;
import com.facebook.common.executors.ExecutorsModule;
import com.facebook.common.init.AppInitModule;
import com.facebook.common.systemservice.SystemServiceModule;
import com.facebook.common.time.TimeModule;
import com.facebook.common.util.TriState;
import com.facebook.contacts.pictures.ContactPictureSizesModule;
import com.facebook.fbservice.module.BlueServiceModule;
import com.facebook.gk.GkModule;
import com.facebook.http.common.FbHttpModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.prefs.shared.FbSharedPreferencesModule;
import com.facebook.prefs.shared.IHaveNonCriticalKeysToClear;
import com.facebook.prefs.shared.IHavePrivacyCriticalKeysToClear;
import com.facebook.user.model.User;
import com.facebook.user.model.UserKey;
import com.facebook.user.module.UserModule;

/**
 * Apart from AuthDataStoreLogoutHelper, which ends LoggedInUserSessionManager's session, this
 * module and its contents do not depend on LoggedInUserSessionManager directly; its module must be
 * loaded to supply the AuthDataStore and LoggedInUserAuthDataStore bindings.
 */
public class LoggedInUserAuthModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(ContactPictureSizesModule.class);
    require(SystemServiceModule.class);
    require(AppInitModule.class);
    require(ExecutorsModule.class);
    require(TimeModule.class);
    require(BlueServiceModule.class);
    require(FbHttpModule.class);
    require(FbSharedPreferencesModule.class);
    require(UserModule.class);
    require(GkModule.class);
    require(FbActivityListenerModule.class);

    // These three bindings are not made here, and configure relies on another module having
    // installed them; in this program LoggedInUserSessionManagerModule binds all three and in turn
    // requires this module.
    assertBindingInstalled(AuthDataStore.class);
    assertBindingInstalled(LoggedInUserAuthDataStore.class);
    assertBindingInstalled(User.class, LoggedInUser.class);

    // This module only adds to AuthComponent (PreferencesCleaner below) and never declares it, so
    // the multibinding must be declared by another module.
    assertMultiBindingDeclared(AuthComponent.class);

    // The same scope instance is used for the scope annotation and is bound directly.
    UserScope userScope = new UserScope();
    bindScope(UserScoped.class, userScope);
    bind(UserScope.class).toInstance(userScope);

    bind(String.class).annotatedWith(LoggedInUserId.class).toProvider(new LoggedInUserIdProvider());
    bind(UserKey.class).annotatedWith(LoggedInUserKey.class).toProvider(new LoggedInUserKeyProvider());
    // Bound to the provider class rather than to an instance like the lines above, leaving its
    // construction and injected dependencies to the injector.
    bind(TriState.class).annotatedWith(IsMeUserAnEmployee.class).toProvider(IsLoggedInUserAnEmployeeProvider.class);

    bind(ViewerContextFactory.class)
        .toProvider(new ViewerContextFactoryAutoProvider())
        .asSingleton();
    // ViewerContextProvider below reads the current ViewerContext from this manager, and the
    // viewer-context id and key providers depend on that in turn.
    bind(ViewerContextManager.class).toProvider(ViewerContextManagerProvider.class);
    bind(EmptyViewerContextManager.class).toProvider(new EmptyViewerContextManagerAutoProvider());
    // This binding is also the one added to the FbActivityListener multibinding further down.
    bind(ViewerContextManagerImpl.MyListener.class)
        .toProvider(new ViewerContextManagerImplListenerProvider())
        .asSingleton();

    bind(ViewerContext.class).toProvider(new ViewerContextProvider());
    bind(UserTokenCredentials.class).toProvider(new UserCredentialsProvider());

    bind(String.class).annotatedWith(ViewerContextUserId.class)
        .toProvider(new ViewerContextUserIdProvider());

    bind(UserKey.class).annotatedWith(ViewerContextUserKey.class)
        .toProvider(new ViewerContextUserKeyProvider());

    bind(GetLoggedInUserMethod.class).toProvider(new GetLoggedInUserMethodAutoProvider());
    bind(AuthDataStoreLogoutHelper.class).toProvider(new AuthDataStoreLogoutHelperAutoProvider());

    // Activity listener binding
    bindMulti(FbActivityListener.class)
        .add(ViewerContextManagerImpl.MyListener.class);

    // PreferencesCleaner is the single AuthComponent added by this module; the two key-clearing
    // multibindings that follow are declared here rather than merely asserted.
    bind(PreferencesCleaner.class)
        .toProvider(new PreferencesCleanerAutoProvider())
        .asSingleton();

    declareMultiBinding(IHavePrivacyCriticalKeysToClear.class);
    declareMultiBinding(IHaveNonCriticalKeysToClear.class);

    bind(UserFqlHelper.class).toProvider(new UserFqlHelperAutoProvider()).asSingleton();

    bindMulti(AuthComponent.class).add(PreferencesCleaner.class);
    bind(AuthEventBus.class).toProvider(new AuthEventBusAutoProvider()).asSingleton();
  }

  private static class LoggedInUserIdProvider extends AbstractProvider<String> {
    @Override
    public String get() {
      User loggedInUser = getInstance(User.class, LoggedInUser.class);

      if (loggedInUser != null) {
        return loggedInUser.getId();
      } else {
        return null;
      }
    }
  }

  /**
   * Uses the same null handling as LoggedInUserIdProvider but returns the user's own stored
   * UserKey instead of building one.
   */
  private static class LoggedInUserKeyProvider extends AbstractProvider<UserKey> {
    @Override
    public UserKey get() {
      User loggedInUser = getInstance(User.class, LoggedInUser.class);

      if (loggedInUser != null) {
        return loggedInUser.getKey();
      } else {
        return null;
      }
    }
  }

  /**
   * Looks up the ViewerContextManager on each call and returns its current ViewerContext
   * unchanged, with no null check of its own; the id and key providers below handle a null result.
   */
  private static class ViewerContextProvider extends AbstractProvider<ViewerContext> {
    @Override
    public ViewerContext get() {
      return getInstance(ViewerContextManager.class).getViewerContext();
    }
  }

  /**
   * Creates a new MyListener with no injected dependencies each time it is called.
   */
  private static class ViewerContextManagerImplListenerProvider
      extends AbstractProvider<ViewerContextManagerImpl.MyListener> {
    @Override
    public ViewerContextManagerImpl.MyListener get() {
      return new ViewerContextManagerImpl.MyListener();
    }
  }

  private static class ViewerContextUserIdProvider extends AbstractProvider<String> {
    @Override
    public String get() {
      ViewerContext viewerContext = getInstance(ViewerContext.class);

      if (viewerContext != null) {
        return viewerContext.getUserId();
      } else {
        return null;
      }
    }
  }

  /**
   * Always builds a FACEBOOK-type key from the viewer context's user id, whereas
   * LoggedInUserKeyProvider returns the user's stored key; for example, a viewer id "42" gives new
   * UserKey(FACEBOOK, "42").
   */
  private static class ViewerContextUserKeyProvider extends AbstractProvider<UserKey> {
    @Override
    public UserKey get() {
      ViewerContext viewerContext = getInstance(ViewerContext.class);

      if (viewerContext != null) {
        return new UserKey(User.Type.FACEBOOK, viewerContext.getUserId());
      } else {
        return null;
      }
    }
  }

  /**
   * Takes the viewer context straight from the AuthDataStore rather than from the ViewerContext
   * binding and pairs its user id with its auth token; if the store has no viewer context, the
   * credentials are null.
   */
  private static class UserCredentialsProvider extends AbstractProvider<UserTokenCredentials> {
    @Override
    public UserTokenCredentials get() {
      AuthDataStore loggedInUserAuthDataStore = getInstance(AuthDataStore.class);

      ViewerContext viewerContext = loggedInUserAuthDataStore.getViewerContext();
      return viewerContext != null
          ? new UserTokenCredentials(viewerContext.getUserId(), viewerContext.getAuthToken())
          : null;
    }
  }
}
