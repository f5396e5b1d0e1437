package com.facebook.dash.feedstore;

import com.facebook.analytics.AnalyticsModule;
import com.facebook.base.module.FbBaseModule;
import com.facebook.common.executors.ExecutorsModule;
import com.facebook.common.time.TimeModule;
import com.facebook.content.SecureWebViewHelper;
import com.facebook.dash.feedstore.model.DashAppFeedConfigLoader;
import com.facebook.dash.feedstore.model.DashAppFeedConfigLoaderImpl;
import com.facebook.dash.feedstore.model.DashAppFeedConfigLoaderImplAutoProvider;
import com.facebook.dash.feedstore.model.DashAppFeedManager;
import com.facebook.dash.feedstore.model.DashAppFeedManagerImpl;
import com.facebook.dash.feedstore.model.DashAppFeedManagerImplAutoProvider;
import com.facebook.dash.feedstore.model.FetchAppFeedConfigMethod;
import com.facebook.dash.feedstore.model.FetchAppFeedConfigMethodAutoProvider;
import com.facebook.http.common.FbHttpModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.springs.module.SpringModule;

/**
 * The feed store: its feed manager and configuration loader, one each for the app, and what its
 * screen asks the injector for. The app binds the ComponentName annotated with
 * DashFeedStoreNuxExitPoint, the screen the store leaves for when opened from the NUX.
 */
public class DashFeedStoreModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    require(FbBaseModule.class);
    require(ExecutorsModule.class);
    require(TimeModule.class);
    require(FbHttpModule.class);
    require(AnalyticsModule.class);
    require(SpringModule.class);

    bind(DashAppFeedManager.class).to(DashAppFeedManagerImpl.class);
    bind(DashAppFeedManagerImpl.class)
        .toProvider(new DashAppFeedManagerImplAutoProvider())
        .asSingleton();
    bind(DashAppFeedConfigLoader.class).to(DashAppFeedConfigLoaderImpl.class);
    bind(DashAppFeedConfigLoaderImpl.class)
        .toProvider(new DashAppFeedConfigLoaderImplAutoProvider())
        .asSingleton();
    bind(FetchAppFeedConfigMethod.class).toProvider(new FetchAppFeedConfigMethodAutoProvider());
    bind(SecureWebViewHelper.class).toInstance(new SecureWebViewHelper());
  }
}
