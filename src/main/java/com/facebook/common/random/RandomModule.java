package com.facebook.common.random;

import com.facebook.inject.AbstractLibraryModule;

import java.security.SecureRandom;
import java.util.Random;

/**
 * Binds a SecureRandom for keys and IVs, and a fast {@link InsecureRandom} Random for sampling.
 */
public class RandomModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    bind(SecureRandom.class).toInstance(new SecureRandom());
    bind(Random.class).annotatedWith(InsecureRandom.class).toInstance(new Random());
  }
}
