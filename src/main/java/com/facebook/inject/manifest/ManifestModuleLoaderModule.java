/*
 * Module whose configuration only requires the modules listed for the process it was built with,
 * so that list is read when configure runs, not at construction.
 */
package com.facebook.inject.manifest;

import com.facebook.common.process.ProcessName;
import com.facebook.inject.AbstractModule;

public class ManifestModuleLoaderModule extends AbstractModule {
  private final ProcessName mProcessName;

  public ManifestModuleLoaderModule(ProcessName processName) {
    mProcessName = processName;
  }

  @Override
  protected void configure() {
    ManifestModuleLoader.requireModulesForProcess(mProcessName, getBinder());
  }
}
