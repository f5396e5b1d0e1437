/*
 * Wires process lookup into the injector: ProcessUtil is built from the ActivityManager that
 * SystemServiceModule binds, and each ProcessName request asks that ProcessUtil, which looks the
 * name up once and then returns its cached result.
 */
package com.facebook.common.process;

import android.app.ActivityManager;

import com.facebook.common.systemservice.SystemServiceModule;
import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

/**
 * Binds ProcessUtil and the ProcessName of the current process.
 */
public class ProcessModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    // Needed because ProcessUtilProvider asks the injector for ActivityManager, and
    // SystemServiceModule is what binds it.
    require(SystemServiceModule.class);

    bind(ProcessUtil.class).toProvider(new ProcessUtilProvider()).asSingleton();
    bind(ProcessName.class).toProvider(new ProcessNameProvider());
  }

  private static class ProcessUtilProvider extends AbstractProvider<ProcessUtil> {
    @Override
    public ProcessUtil get() {
      return new ProcessUtil(getInstance(ActivityManager.class));
    }
  }

  private static class ProcessNameProvider extends AbstractProvider<ProcessName> {
    @Override
    public ProcessName get() {
      return getInstance(ProcessUtil.class).getNameOfCurrentProcess();
    }
  }
}
