/*
 * Mutable record of one binding, which a module's builder chain fills in: key, provider, scope
 * annotation, eager-init flag and provider hooks. Binder creates it with only its key and whether
 * it is a default. Binder.resolveBindings later rejects any chosen binding whose provider is still
 * null.
 */
package com.facebook.inject;

import com.google.inject.Key;

import java.lang.annotation.Annotation;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import javax.inject.Provider;

/**
 * One binding as a module's builder chain writes it: key, provider, scope and hooks.
 */
public class Binding<T> {
  /**
   * Scope of asContextLocal(): one instance per context.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface ContextScoped {}

  /**
   * Scope of asThreadLocal(): one instance per thread.
   */
  @Retention(RetentionPolicy.RUNTIME)
  public @interface ThreadScoped {}

  /**
   * Not final: setKey can replace the key after construction, and Binder.resolveBindings reads the
   * key only then, so a changed key is the one the binding resolves under.
   */
  private Key<T> mKey;
  private Provider<? extends T> mProvider;
  /**
   * Null means unscoped. Otherwise it holds the annotation, such as ContextScoped or ThreadScoped,
   * whose Scope was registered with Binder.bindScope.
   */
  private Class<? extends Annotation> mScope;
  /**
   * Starts as NONE, so the singleton is created on first use unless the builder sets another flag.
   */
  private Binder.EagerInitFlag mEagerInitFlag = Binder.EagerInitFlag.NONE;
  private final List<Class<? extends Annotation>> mProviderHooks =
      new ArrayList<Class<? extends Annotation>>();
  /**
   * Fixed at creation and true only for bindings made through Binder.bindDefault, which give way
   * to any plain binding of the same key.
   */
  private final boolean mIsDefault;

  public Binding(Key<T> key, boolean isDefault) {
    mKey = key;
    mIsDefault = isDefault;
  }

  public Key<T> getKey() {
    return mKey;
  }

  public void setKey(Key<T> key) {
    mKey = key;
  }

  public Provider<? extends T> getProvider() {
    return mProvider;
  }

  public void setProvider(Provider<? extends T> provider) {
    mProvider = provider;
  }

  public Class<? extends Annotation> getScope() {
    return mScope;
  }

  public void setScope(Class<? extends Annotation> scope) {
    mScope = scope;
  }

  public Binder.EagerInitFlag getEagerInitFlag() {
    return mEagerInitFlag;
  }

  public void setEagerInitFlag(Binder.EagerInitFlag eagerInitFlag) {
    mEagerInitFlag = eagerInitFlag;
  }

  public void addProviderHook(Class<? extends Annotation> providerHook) {
    mProviderHooks.add(providerHook);
  }

  public List<Class<? extends Annotation>> getProviderHooks() {
    // Returns the live list, not a copy, so callers also see hooks added later.
    return mProviderHooks;
  }

  public boolean isDefault() {
    return mIsDefault;
  }
}
