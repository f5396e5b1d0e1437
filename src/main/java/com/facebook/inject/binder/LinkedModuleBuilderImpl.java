/*
 * Records a module dependency's visibility by setting a flag on the DependencyVisibilityImpl
 * passed in, and returns itself so the calls can chain.
 */
package com.facebook.inject.binder;

import com.facebook.inject.DependencyVisibilityImpl;

public class LinkedModuleBuilderImpl implements
    LinkedModuleBuilder {

  /**
   * Shared with the caller and written straight through on each call, so the last call wins.
   */
  private final DependencyVisibilityImpl mDependencyVisibility;

  public LinkedModuleBuilderImpl(DependencyVisibilityImpl dependencyVisibility) {
    mDependencyVisibility = dependencyVisibility;
  }

  @Override
  public LinkedModuleBuilderImpl asPublicDependency() {
    mDependencyVisibility.setPublic(true);
    return this;
  }

  @Override
  public LinkedModuleBuilderImpl asPrivateDependency() {
    mDependencyVisibility.setPublic(false);
    return this;
  }
 }
