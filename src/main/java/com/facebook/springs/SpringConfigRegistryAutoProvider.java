package com.facebook.springs;

import com.facebook.inject.AbstractProvider;

/**
 * Auto generated Provider for SpringConfigRegistry
 *
 * @see com.facebook.springs.SpringConfigRegistry
 */
public final class SpringConfigRegistryAutoProvider extends AbstractProvider<SpringConfigRegistry> {

  @Override
  public SpringConfigRegistry get() {
    // The binding is a singleton, so this instance is reused rather than rebuilt per request.
    return new SpringConfigRegistry();
  }

}
