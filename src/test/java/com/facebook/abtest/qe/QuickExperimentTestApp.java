package com.facebook.abtest.qe;

import android.app.Application;

import com.facebook.abtest.qe.registry.QuickExperimentSpecification;
import com.facebook.abtest.qe.registry.QuickExperimentSpecificationHolder;
import com.facebook.common.init.INeedInit;
import com.facebook.common.init.NeedsHighPriorityInitOnBackgroundThread;
import com.facebook.common.noncriticalinit.NeedsAfterUILoadedInitOnBackgroundThread;
import com.facebook.common.process.ProcessName;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.FbInjector;
import com.facebook.inject.FbInjectorImpl;
import com.facebook.inject.manifest.ManifestModuleLoaderModule;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.util.List;
import java.util.Set;

/**
 * The app registers no experiment, so a test builds the program's injector as
 * LaunchablesApplication builds it, with one holder of the test's experiments beside it, and runs
 * the init phases that read the experiments and follow their changes.
 */
public final class QuickExperimentTestApp {
  private QuickExperimentTestApp() {
  }

  public static FbInjector register(final QuickExperimentSpecification... experiments) {
    try {
      Application application = RuntimeEnvironment.getApplication();
      Constructor<?> start = Class.forName("com.facebook.home.LaunchablesApplication$StartModule")
          .getDeclaredConstructor();
      start.setAccessible(true);
      FbInjector injector = new FbInjectorImpl(application, List.of(
          new ManifestModuleLoaderModule(ProcessName.fromString(Application.getProcessName())),
          (AbstractModule) start.newInstance(),
          new AbstractModule() {
            @Override
            protected void configure() {
              bind(Holder.class).toInstance(() -> Set.of(experiments));
              bindMulti(QuickExperimentSpecificationHolder.class).add(Holder.class);
            }
          }));
      for (INeedInit init :
          injector.getSet(INeedInit.class, NeedsHighPriorityInitOnBackgroundThread.class)) {
        init.init();
      }
      for (INeedInit init :
          injector.getSet(INeedInit.class, NeedsAfterUILoadedInitOnBackgroundThread.class)) {
        init.init();
      }
      return injector;
    } catch (ReflectiveOperationException e) {
      throw new AssertionError(e);
    }
  }

  interface Holder extends QuickExperimentSpecificationHolder {
  }
}
