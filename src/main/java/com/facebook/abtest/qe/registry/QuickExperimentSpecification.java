package com.facebook.abtest.qe.registry;

import com.facebook.config.application.Product;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

import javax.annotation.Nullable;

/**
 * How the app registers one experiment: its name, how long after the build it stays live, and
 * the products it runs in.
 */
public class QuickExperimentSpecification {
  /** The TTL that the settings screen calls the default: three weeks. */
  public static final long DEFAULT_EXPIRATION_TIME_MS = 21L * 24 * 60 * 60 * 1000;

  public final String name;
  /** Milliseconds after the build time after which the experiment counts as expired. */
  public final long expirationTime;
  /** The only product it runs in; null: any. */
  @Nullable public final Product affectedProduct;
  private final ImmutableSet<Product> mDisabledProducts;

  public QuickExperimentSpecification(
      String name,
      long expirationTime,
      @Nullable Product affectedProduct,
      Set<Product> disabledProducts) {
    this.name = Preconditions.checkNotNull(name);
    this.expirationTime = expirationTime;
    this.affectedProduct = affectedProduct;
    mDisabledProducts = ImmutableSet.copyOf(disabledProducts);
  }

  public boolean isExperimentDisabledInProduct(Product product) {
    return mDisabledProducts.contains(product);
  }
}
