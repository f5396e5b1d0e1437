/*
 * Builds one injector per application context from a list of modules. A Binder resolves the
 * modules' bindings, each binding's provider is wrapped by its scope and stored by key, eager
 * singletons are created, and each module is then told the injector is ready. Every lookup goes
 * through mProviders, and a thread-local current context decides what Context resolves to and
 * which instance a context-scoped binding returns. forContext hands out views that set that
 * context around each lookup and restore the previous one afterwards.
 */
package com.facebook.inject;

import android.content.Context;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.inject.Key;
import com.google.inject.Scope;

import java.lang.annotation.Annotation;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import javax.inject.Provider;
import javax.inject.Singleton;

/**
 * The injector built from a list of modules for one application. Context is bound to the context
 * the injector is asked through (the application context when none is given).
 */
public class FbInjectorImpl extends FbInjector {

  /**
   * Keys are held weakly, so an injector can be collected along with its context; the synchronized
   * wrapper keeps puts and gets from several threads from racing on the WeakHashMap.
   */
  private static final Map<Context, FbInjectorImpl> sInjectors =
      Collections.synchronizedMap(new WeakHashMap<Context, FbInjectorImpl>());

  private final Context mApplicationContext;
  private final Map<Key<?>, Provider<?>> mProviders = Maps.newHashMap();
  private final Map<Key<?>, Set<Key<?>>> mMultiBindings;
  private final Map<Class<? extends Annotation>, Scope> mScopes;
  private final List<Binding<?>> mLessEagerBindings = Lists.newArrayList();
  /**
   * Holds the context of the lookup running on this thread; it is null outside any forContext
   * view, and then currentContext() falls back to the application context.
   */
  private final ThreadLocal<Context> mCurrentContext = new ThreadLocal<Context>();
  private final FbInjector mApplicationInjector;

  /**
   * Runs the creation of the singletons bound asLessEagerSingletonInitializedOnUiThread.
   */
  public class LowPriorityInitializer {
    public void init() {
      for (Binding<?> binding : mLessEagerBindings) {
        getInstance(binding.getKey());
      }
    }
  }

  public FbInjectorImpl(Context applicationContext, List<? extends AbstractModule> modules) {
    mApplicationContext = applicationContext;
    // The application view is made before any binding exists, but it only keeps a reference back
    // to this injector and reads mApplicationInjector when called, so it works once construction
    // ends.
    mApplicationInjector = forContext(applicationContext);
    Binder binder = new Binder();
    for (AbstractModule module : modules) {
      binder.install(module);
    }
    Map<Key<?>, Binding<?>> bindings = binder.resolveBindings();
    mMultiBindings = binder.getMultiBindings();
    mScopes = binder.getScopes();
    // Context does not come from a module; its provider reads the current context on each get, so
    // inside a forContext view the same key yields that view's context.
    mProviders.put(Key.get(Context.class), new Provider<Context>() {
      @Override
      public Context get() {
        return currentContext();
      }
    });
    List<Binding<?>> eagerBindings = Lists.newArrayList();
    for (Binding<?> binding : bindings.values()) {
      // Every binding, eager or not, is wrapped by its scope here, and scoped() also gives
      // AbstractProvider instances this injector so they can look up their dependencies.
      mProviders.put(binding.getKey(), scoped(binding));
      if (binding.getEagerInitFlag() == Binder.EagerInitFlag.EAGER) {
        eagerBindings.add(binding);
      } else if (binding.getEagerInitFlag() == Binder.EagerInitFlag.LESS_EAGER_ON_UI_THREAD) {
        mLessEagerBindings.add(binding);
      }
    }
    // Registered before eager creation and onInitialized, so code they run can already reach the
    // injector through forApplication.
    sInjectors.put(applicationContext, this);
    // Eager instances are made only after every provider is stored, since any of them may depend
    // on a binding that comes later in the map.
    for (Binding<?> binding : eagerBindings) {
      getInstance(binding.getKey());
    }
    for (AbstractModule module : binder.getModules()) {
      module.onInitialized(this);
    }
  }

  static FbInjectorImpl forApplication(Context applicationContext) {
    FbInjectorImpl injector = sInjectors.get(applicationContext);
    if (injector == null) {
      throw new IllegalStateException("No injector was built for " + applicationContext);
    }
    return injector;
  }

  public LowPriorityInitializer getLowPriorityInitializer() {
    return new LowPriorityInitializer();
  }

  @Override
  public FbInjector getApplicationInjector() {
    return mApplicationInjector;
  }

  boolean hasBinding(Key<?> key) {
    return mProviders.containsKey(key);
  }

  void injectProvider(Provider<?> provider) {
    if (provider instanceof AbstractProvider) {
      ((AbstractProvider<?>) provider).setInjector(this);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> T getInstance(Key<T> key) {
    Provider<T> provider = (Provider<T>) mProviders.get(key);
    if (provider == null) {
      throw new IllegalStateException("No binding for " + key);
    }
    return provider.get();
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> Set<T> getSet(Key<T> elementKey) {
    Set<Key<?>> elementKeys = mMultiBindings.get(elementKey);
    if (elementKeys == null) {
      throw new IllegalStateException("No multi-binding is declared for " + elementKey);
    }
    ImmutableSet.Builder<T> elements = ImmutableSet.builder();
    for (Key<?> key : elementKeys) {
      // Each element comes from its own binding, so that binding's scope decides whether the set
      // holds shared or fresh instances, and ImmutableSet drops an element equal to one already
      // added.
      elements.add((T) getInstance(key));
    }
    return elements.build();
  }

  FbInjector forContext(final Context context) {
    return new FbInjector() {
      @Override
      public FbInjector getApplicationInjector() {
        return mApplicationInjector;
      }

      @Override
      public <T> T getInstance(Key<T> key) {
        // The previous context is saved and restored in finally, so a lookup nested inside another
        // view's lookup leaves the outer context in force afterwards, even when it throws.
        Context previous = enterContext(context);
        try {
          return FbInjectorImpl.this.getInstance(key);
        } finally {
          mCurrentContext.set(previous);
        }
      }

      @Override
      public <T> Set<T> getSet(Key<T> elementKey) {
        Context previous = enterContext(context);
        try {
          return FbInjectorImpl.this.getSet(elementKey);
        } finally {
          mCurrentContext.set(previous);
        }
      }
    };
  }

  private Context enterContext(Context context) {
    Context previous = mCurrentContext.get();
    mCurrentContext.set(context);
    return previous;
  }

  private Context currentContext() {
    Context context = mCurrentContext.get();
    return context != null ? context : mApplicationContext;
  }

  private <T> Provider<T> scoped(Binding<T> binding) {
    final Provider<? extends T> unscoped = binding.getProvider();
    injectProvider(unscoped);
    Class<? extends Annotation> scope = binding.getScope();
    if (scope == null) {
      return new Provider<T>() {
        @Override
        public T get() {
          return unscoped.get();
        }
      };
    } else if (scope == Singleton.class || scope == com.google.inject.Singleton.class) {
      return new Provider<T>() {
        // Declared volatile so the unlocked check in double-checked locking sees a fully published
        // instance.
        private volatile T mInstance;

        @Override
        public T get() {
          if (mInstance == null) {
            synchronized (this) {
              if (mInstance == null) {
                // A singleton outlives any one context, so it is made in the application's.
                Context previous = enterContext(mApplicationContext);
                try {
                  mInstance = unscoped.get();
                } finally {
                  mCurrentContext.set(previous);
                }
              }
            }
          }
          return mInstance;
        }
      };
    } else if (scope == Binding.ContextScoped.class) {
      return new Provider<T>() {
        // Weak keys let an instance go once its context is collected; get is synchronized because
        // WeakHashMap is not thread-safe. Two lookups through one context share an instance, while
        // a lookup through another context gets its own.
        private final Map<Context, T> mInstances = new WeakHashMap<Context, T>();

        @Override
        public synchronized T get() {
          Context context = currentContext();
          T instance = mInstances.get(context);
          if (instance == null) {
            instance = unscoped.get();
            mInstances.put(context, instance);
          }
          return instance;
        }
      };
    } else if (scope == Binding.ThreadScoped.class) {
      // initialValue runs the unscoped provider only on a thread's first get, so each thread keeps
      // one instance.
      final ThreadLocal<T> instances = new ThreadLocal<T>() {
        @Override
        protected T initialValue() {
          return unscoped.get();
        }
      };
      return new Provider<T>() {
        @Override
        public T get() {
          return instances.get();
        }
      };
    } else if (mScopes.containsKey(scope)) {
      // Scopes bound by modules take Guice's Provider type, so the javax provider is adapted to
      // it.
      return mScopes.get(scope).scope(binding.getKey(), new com.google.inject.Provider<T>() {
        @Override
        public T get() {
          return unscoped.get();
        }
      });
    }
    // Any other scope annotation makes construction fail, because the constructor calls scoped()
    // for every binding.
    throw new IllegalStateException(
        "No scope is bound for " + scope.getName() + ", used by " + binding.getKey());
  }
}
