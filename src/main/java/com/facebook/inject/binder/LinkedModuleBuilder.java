/*
 * Chains choices of whether a required module's dependency is public or private.
 */
package com.facebook.inject.binder;

public interface LinkedModuleBuilder {
  LinkedModuleBuilder asPublicDependency();
  LinkedModuleBuilder asPrivateDependency();
}
