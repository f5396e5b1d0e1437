/*
 * Binds an FbAppType into the injector as a singleton and derives the Product, SignatureType and
 * IntendedAudience bindings from that instance. The app type comes from a caller-supplied provider
 * or from a fixed instance wrapped in a provider. Requests for PlatformAppConfig are routed to the
 * same FbAppType binding. The beta-build flag is read from BuildConstants and held as a singleton.
 */
package com.facebook.config.application;

import com.facebook.base.BuildConstants;
import com.facebook.base.IsBetaBuild;
import com.facebook.base.SignatureType;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.AbstractProvider;
import com.google.common.base.Preconditions;
import com.google.inject.util.Providers;

import javax.inject.Provider;

/**
 * Get info about how this product should be configured.
 *
 * <p>Binds the {@link FbAppType} and the {@link Product}, {@link SignatureType} and
 * {@link IntendedAudience} derived from it.
 */
public class FbAppTypeModule extends AbstractModule {
  private final Provider<FbAppType> mFbAppTypeProvider;

  public FbAppTypeModule(Provider<FbAppType> fbAppTypeProvider) {
    // A null provider fails here at module construction rather than later when the injector
    // resolves FbAppType.
    mFbAppTypeProvider = Preconditions.checkNotNull(fbAppTypeProvider);
  }

  public FbAppTypeModule(FbAppType fbAppType) {
    mFbAppTypeProvider = Providers.of(fbAppType);
  }

  @Override
  protected void configure() {
    // Singleton scope lets the derived providers below share one FbAppType instance.
    bind(FbAppType.class).toProvider(mFbAppTypeProvider).asSingleton();
    bind(PlatformAppConfig.class).to(FbAppType.class);
    // This binding has no singleton scope, so each injection calls getProduct() on the shared app
    // type again.
    bind(Product.class).toProvider(new ProductProvider());
    bind(SignatureType.class).toProvider(new SignatureTypeProvider());
    bind(IntendedAudience.class).toProvider(new IntendedAudienceProvider());
    bind(Boolean.class).annotatedWith(IsBetaBuild.class)
        .toProvider(new IsBetaBuildProvider()).asSingleton();
  }

  private static class ProductProvider extends AbstractProvider<Product> {
    @Override
    public Product get() {
      return getInstance(FbAppType.class).getProduct();
    }
  }

  private static class SignatureTypeProvider extends AbstractProvider<SignatureType> {
    @Override
    public SignatureType get() {
      return getInstance(FbAppType.class).getSignatureType();
    }
  }

  private static class IntendedAudienceProvider extends AbstractProvider<IntendedAudience> {
    @Override
    public IntendedAudience get() {
      return getInstance(FbAppType.class).getAudience();
    }
  }
  private static class IsBetaBuildProvider extends AbstractProvider<Boolean> {
    @Override
    public Boolean get() {
      return BuildConstants.isBetaBuild();
    }
  }

}
