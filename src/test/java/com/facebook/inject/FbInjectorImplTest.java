/*
 * Checks FbInjectorImpl built directly from a list of modules over the application. It covers how
 * scopes decide when a provider runs, when eager and less-eager singletons are made, how required,
 * installed, default and multi bindings combine across modules, how providers read other bindings,
 * and which configuration mistakes are refused. build() is the one way each test makes an
 * injector, passing anonymous AbstractModule subclasses whose configure() declares the bindings
 * under test. sConfigured is static so it counts SharedModule configurations across all instances
 * of it, and the test that reads it resets it first.
 */
package com.facebook.inject;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.google.inject.BindingAnnotation;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.inject.Provider;

@RunWith(RobolectricTestRunner.class)
public class FbInjectorImplTest {
  /**
   * Keys a second binding of Object so an unscoped and a singleton binding of the same type can
   * sit side by side.
   */
  @BindingAnnotation @Retention(RetentionPolicy.RUNTIME) @interface Named {}
  /**
   * Its TargetType of Number makes the injector accept a Long under it but refuse a String, as the
   * last test expects.
   */
  @BindingAnnotation @Retention(RetentionPolicy.RUNTIME) @TargetType(Number.class) @interface ForNumbers {}

  static final AtomicInteger sConfigured = new AtomicInteger();

  /**
   * Returns a new Object each call, so identity shows whether the provider ran again.
   */
  static class Counter extends AbstractProvider<Object> {
    @Override
    public Object get() {
      return new Object();
    }
  }

  interface Greeter {}
  static class Hello implements Greeter {}
  static class Hi implements Greeter {}

  /**
   * Required by both modules in the third test and installed once more, yet its configure must run
   * only once; it also declares the Greeter multi-binding the outer modules add to.
   */
  public static class SharedModule extends AbstractLibraryModule {
    @Override
    protected void configure() {
      sConfigured.incrementAndGet();
      bind(Hello.class).toInstance(new Hello());
      bind(Hi.class).toInstance(new Hi());
      declareMultiBinding(Greeter.class);
    }
  }

  private static FbInjectorImpl build(AbstractModule... modules) {
    return new FbInjectorImpl(RuntimeEnvironment.getApplication(), Arrays.asList(modules));
  }

  @Test
  public void scopesDecideHowOftenAProviderRuns() throws Exception {
    FbInjectorImpl injector = build(new AbstractModule() {
      @Override
      protected void configure() {
        // Unscoped: each lookup runs the provider, so two lookups differ.
        bind(Object.class).toProvider(new Counter());
        bind(Object.class).annotatedWith(Named.class).toProvider(new Counter()).asSingleton();
        // The provider reads Context through the injector it is called from, so in a forContext
        // view it captures that activity.
        bind(Runnable.class).toProvider(new AbstractProvider<Runnable>() {
          @Override
          public Runnable get() {
            final Context context = getInstance(Context.class);
            return new Runnable() {
              @Override
              public void run() {
                context.toString();
              }
            };
          }
        }).asContextLocal();
        // Returns the thread of the first lookup in each thread, so each thread sees itself.
        bind(Thread.class).toProvider(new AbstractProvider<Thread>() {
          @Override
          public Thread get() {
            return Thread.currentThread();
          }
        }).asThreadLocal();
      }
    });
    assertNotSame(injector.getInstance(Object.class), injector.getInstance(Object.class));
    assertSame(
        injector.getInstance(Object.class, Named.class),
        injector.getInstance(Object.class, Named.class));

    Activity first = Robolectric.buildActivity(Activity.class).get();
    Activity second = Robolectric.buildActivity(Activity.class).get();
    // A view of the injector for one activity; in it, Context resolves to that activity.
    FbInjector forFirst = injector.forContext(first);
    assertSame(first, forFirst.getInstance(Context.class));
    assertSame(forFirst.getInstance(Runnable.class), forFirst.getInstance(Runnable.class));
    // One Runnable per context: repeated within first, different for second.
    assertNotSame(forFirst.getInstance(Runnable.class),
        injector.forContext(second).getInstance(Runnable.class));

    // A holder the other thread fills with what its own lookup returned.
    final Thread[] other = new Thread[1];
    final FbInjector shared = injector;
    Thread thread = new Thread() {
      @Override
      public void run() {
        other[0] = shared.getInstance(Thread.class);
      }
    };
    // Looked up on the test thread before the other thread starts, then compared with the other
    // thread's own answer.
    assertSame(Thread.currentThread(), injector.getInstance(Thread.class));
    thread.start();
    thread.join();
    assertSame(thread, other[0]);
  }

  @Test
  public void eagerSingletonsAreMadeAtBuildAndLessEagerOnesByTheLowPriorityInitializer() {
    final AtomicInteger eager = new AtomicInteger();
    final AtomicInteger lessEager = new AtomicInteger();
    FbInjectorImpl injector = build(new AbstractModule() {
      @Override
      protected void configure() {
        bind(Hello.class).toProvider(new AbstractProvider<Hello>() {
          @Override
          public Hello get() {
            eager.incrementAndGet();
            return new Hello();
          }
        }).asEagerSingleton();
        bind(Hi.class).toProvider(new AbstractProvider<Hi>() {
          @Override
          public Hi get() {
            lessEager.incrementAndGet();
            return new Hi();
          }
        }).asLessEagerSingletonInitializedOnUiThread();
      }
    });
    // The eager provider ran once while the injector was built; the less-eager one has not run
    // yet.
    assertEquals(1, eager.get());
    assertEquals(0, lessEager.get());
    injector.getLowPriorityInitializer().init();
    injector.getInstance(Hi.class);
    // The count is 1 after both init() and a lookup, so the provider ran once across the two.
    assertEquals(1, lessEager.get());
  }

  @Test
  public void requiredModulesConfigureOnceAndDefaultsAndInnerBindingsGiveWayToOuterOnes() {
    // Reset because the counter is static and other tests build SharedModule too.
    sConfigured.set(0);
    final Hi outerHi = new Hi();
    FbInjectorImpl injector = build(
        new AbstractModule() {
          @Override
          protected void configure() {
            require(SharedModule.class);
            bindDefault(Greeter.class).to(Hello.class);
            bindDefault(String.class).toInstance("default");
            bindMulti(Greeter.class).add(Hello.class);
          }
        },
        new AbstractModule() {
          @Override
          protected void configure() {
            require(SharedModule.class);
            // Together with the two require calls this asks for SharedModule three times; the
            // count of 1 below shows it is configured once.
            install(new SharedModule());
            bind(Greeter.class).to(Hi.class);
            bind(Hi.class).toInstance(outerHi);
            bindMulti(Greeter.class).add(Hi.class);
            assertModuleInstalled(SharedModule.class);
          }
        });
    assertEquals(1, sConfigured.get());
    // Greeter resolves to Hi, the explicit binding beating the default to Hello, and Hi resolves
    // to outerHi rather than SharedModule's instance.
    assertSame(outerHi, injector.getInstance(Greeter.class));
    assertEquals("default", injector.getInstance(String.class));
    // The multi-binding holds the Hello added by the first module and the Hi added by the second.
    assertEquals(2, injector.getSet(Greeter.class).size());
    assertSame(injector.getInstance(Hello.class), injector.getLazy(Hello.class).get());
  }

  @Test
  public void providersGetTheirValuesFromTheInjector() {
    // Records each onInitialized call to show it happens once, with the injector just built.
    final List<FbInjector> initialized = new java.util.ArrayList<FbInjector>();
    FbInjectorImpl injector = build(new AbstractModule() {
      @Override
      protected void configure() {
        bind(Integer.class).toInstance(41);
        // Bound to a provider class; IncrementProvider reads Integer (41) and answers 42.
        bind(Number.class).toProvider(IncrementProvider.class);
        bind(Long.class).annotatedWith(ForNumbers.class).toInstance(1L);
      }

      @Override
      public void onInitialized(FbInjector injector) {
        initialized.add(injector);
      }
    });
    assertEquals(42, injector.getInstance(Number.class));
    assertEquals(Arrays.<FbInjector>asList(injector), initialized);
    // Building the injector makes it what FbInjector.get returns for this application.
    assertSame(injector, FbInjector.get(RuntimeEnvironment.getApplication()));
  }

  public static class IncrementProvider extends AbstractProvider<Number> {
    @Override
    public Number get() {
      // Reads another binding through its own getInstance: with 41 bound, 41 + 1 = 42.
      return getInstance(Integer.class) + 1;
    }
  }

  @Test
  public void mistakesAreRefused() {
    // No modules, so nothing is bound and no multi-binding is declared.
    FbInjectorImpl injector = build();
    try {
      injector.getInstance(Greeter.class);
      fail("unbound key");
    } catch (IllegalStateException expected) {
    }
    try {
      injector.getSet(Greeter.class);
      fail("undeclared multi-binding");
    } catch (IllegalStateException expected) {
    }
    try {
      build(new AbstractModule() {
        @Override
        protected void configure() {
          // A String under a binding annotation whose TargetType is Number is refused while
          // modules are built.
          bind(String.class).annotatedWith(ForNumbers.class).toInstance("not a number");
        }
      });
      fail("@TargetType admits numbers only");
    } catch (IllegalArgumentException expected) {
    }
    try {
      build(new AbstractModule() {
        @Override
        protected void configure() {
          // Fails because no module binds Greeter.
          assertBindingInstalled(Greeter.class);
        }
      });
      fail("asserted binding is missing");
    } catch (IllegalStateException expected) {
    }
    try {
      build(new AbstractModule() {
        @Override
        protected void configure() {
          // Binding the same key twice without a default or annotation is refused.
          bind(String.class).toInstance("a");
          bind(String.class).toInstance("b");
        }
      });
      fail("bound twice");
    } catch (IllegalStateException expected) {
    }
  }
}
