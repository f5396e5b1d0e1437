/*
 * Base of the injector's modules. Binder.install calls the package-private configure(Binder),
 * which holds the binder only while the subclass's configure() runs. Every protected helper
 * forwards to that binder through getBinder, so these helpers work only from inside configure()
 * and throw IllegalStateException anywhere else.
 */
package com.facebook.inject;

import com.facebook.inject.binder.AnnotatedBindingBuilder;
import com.facebook.inject.binder.LinkedBindingBuilder;
import com.facebook.inject.binder.LinkedComponentBindingBuilder;
import com.google.inject.Key;
import com.google.inject.Scope;

import java.lang.annotation.Annotation;

/**
 * A module: configure() declares bindings through the injector's Binder, and onInitialized() runs
 * once the injector that holds them is built.
 */
public abstract class AbstractModule {
  private Binder mBinder;

  protected abstract void configure();

  /**
   * The finally block clears the binder even when configure() throws, so a module that failed
   * cannot write to the binder later.
   */
  final void configure(Binder binder) {
    mBinder = binder;
    try {
      configure();
    } finally {
      mBinder = null;
    }
  }

  /**
   * Called once the injector is built, in the order the modules were configured.
   */
  public void onInitialized(FbInjector injector) {
  }

  /**
   * Every helper below goes through this check; mBinder is null outside configure(), so a call
   * from onInitialized or a constructor fails at once.
   */
  protected Binder getBinder() {
    if (mBinder == null) {
      throw new IllegalStateException("The binder is only available during configure()");
    }
    return mBinder;
  }

  /**
   * The binder creates the module through its no-argument constructor unless a module of that
   * class is installed already, so requiring the same library twice configures it once.
   */
  protected void require(Class<? extends LibraryModule> module) {
    getBinder().require(module);
  }

  protected void install(AbstractModule module) {
    getBinder().install(module);
  }

  protected <T> AnnotatedBindingBuilder<T> bind(Class<T> type) {
    return getBinder().bind(type);
  }

  protected <T> LinkedBindingBuilder<T> bind(Key<T> key) {
    return getBinder().bind(key);
  }

  /**
   * A default binding gives way when any module binds the same key plainly; two defaults for one
   * key fail when the bindings are resolved.
   */
  protected <T> AnnotatedBindingBuilder<T> bindDefault(Class<T> type) {
    return getBinder().bindDefault(type);
  }

  protected <T> LinkedComponentBindingBuilder<T> bindComponent(Class<T> type) {
    return getBinder().bindComponent(type);
  }

  protected void bindScope(Class<? extends Annotation> annotation, Scope scope) {
    getBinder().bindScope(annotation, scope);
  }

  protected <T> Binder.MultiBindingBuilder<T> bindMulti(Class<T> type) {
    return getBinder().bindMulti(type);
  }

  protected <T> Binder.MultiBindingBuilder<T> bindMulti(
      Class<T> type, Class<? extends Annotation> annotation) {
    return getBinder().bindMulti(type, annotation);
  }

  protected <T> void declareMultiBinding(Class<T> type) {
    getBinder().declareMultiBinding(type);
  }

  protected <T> void declareMultiBinding(Class<T> type, Class<? extends Annotation> annotation) {
    getBinder().declareMultiBinding(type, annotation);
  }

  protected void assertBindingInstalled(Class<?> type) {
    getBinder().assertBindingInstalled(type);
  }

  protected void assertBindingInstalled(Class<?> type, Class<? extends Annotation> annotation) {
    getBinder().assertBindingInstalled(type, annotation);
  }

  protected void assertMultiBindingDeclared(Class<?> type) {
    getBinder().assertMultiBindingDeclared(type);
  }

  protected void assertModuleInstalled(Class<? extends AbstractModule> module) {
    getBinder().assertModuleInstalled(module);
  }
}
