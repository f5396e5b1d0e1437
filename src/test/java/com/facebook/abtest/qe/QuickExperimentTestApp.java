package com.facebook.abtest.qe;

import com.facebook.abtest.qe.registry.QuickExperimentSpecification;
import com.facebook.abtest.qe.registry.QuickExperimentSpecificationHolder;
import com.facebook.common.init.INeedInit;
import com.facebook.common.noncriticalinit.NeedsAfterUILoadedInitOnBackgroundThread;
import com.facebook.home.LoggedInApp;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.FbInjector;

import java.util.Set;

/**
 * The app registers no experiment, so a test builds the program's injector (LoggedInApp), with one
 * holder of the test's experiments beside it, and runs the init phases that read the experiments
 * and follow their changes.
 */
public final class QuickExperimentTestApp {
  private QuickExperimentTestApp() {
  }

  public static FbInjector register(final QuickExperimentSpecification... experiments) {
    FbInjector injector = LoggedInApp.injector(new AbstractModule() {
      @Override
      protected void configure() {
        bind(Holder.class).toInstance(() -> Set.of(experiments));
        bindMulti(QuickExperimentSpecificationHolder.class).add(Holder.class);
      }
    });
    for (INeedInit init :
        injector.getSet(INeedInit.class, NeedsAfterUILoadedInitOnBackgroundThread.class)) {
      init.init();
    }
    return injector;
  }

  interface Holder extends QuickExperimentSpecificationHolder {
  }
}
