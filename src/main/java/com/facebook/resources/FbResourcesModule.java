/*
 * Registers two bindings. FbResources is served as a singleton built by
 * SimpleFbResourcesAutoProvider, which in turn asks for the Resources annotated with
 * BaseResources. That Resources is resolved from the application Context, so the singleton wraps
 * whatever BaseResourcesProvider returns.
 */
package com.facebook.resources;

import android.content.Context;
import android.content.res.Resources;

import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;
import com.facebook.inject.FbInjector;

public class FbResourcesModule extends AbstractLibraryModule {

  @Override
  protected void configure() {
    bindDefault(FbResources.class).toProvider(
      new SimpleFbResourcesAutoProvider()).asSingleton();
    bind(Resources.class).annotatedWith(BaseResources.class).toProvider(
      new BaseResourcesProvider());
  }

  private static class BaseResourcesProvider extends AbstractProvider<Resources> {
    @Override
    public Resources get() {
      FbInjector injector = getApplicationInjector();
      Context context = injector.getInstance(Context.class);

      // A Context implementing HasBaseResourcesAccess hands back its base resources instead of
      // getResources().
      if (!(context instanceof HasBaseResourcesAccess)) {
        // Contexts without base resources access fall back to their own resources
        return context.getResources();
      }

      HasBaseResourcesAccess baseResourceAccess = (HasBaseResourcesAccess) context;
      return baseResourceAccess.getBaseResources();
    }
  }
}
