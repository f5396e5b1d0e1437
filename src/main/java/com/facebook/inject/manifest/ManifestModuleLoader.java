/*
 * Requires on a binder each library module listed for a process, taking the lists from a generated
 * class that is loaded by name at run time.
 */
package com.facebook.inject.manifest;

import com.facebook.common.process.ProcessName;
import com.facebook.inject.Binder;
import com.facebook.inject.LibraryModule;
import com.google.common.base.Throwables;

import java.util.List;

class ManifestModuleLoader {
  public static void requireModulesForProcess(ProcessName processName, Binder binder) {
    try {
      String shortProcessName = processName.getShortPrivateName();
      if (shortProcessName == null) {
        throw new IllegalArgumentException("Unacceptable ProcessName with null private name");
      }
      // An empty name stays empty; any other name gets a colon prefix, so "remote" becomes
      // ":remote", which is the key passed to getModulesForProcess.
      if (!shortProcessName.equals("")) {
        shortProcessName = ":" + shortProcessName;
      }
      // The class is found by name, so it must be on the classpath with an accessible no-argument
      // constructor, or newInstance fails.
      Class<? extends ModuleListContainer> containerClass =
          (Class<? extends ModuleListContainer>) Class.forName(
              "injector_manifest_modules" + ".GeneratedModuleLists");
      ModuleListContainer container = containerClass.newInstance();
      List<Class<? extends LibraryModule>> moduleList =
          container.getModulesForProcess(shortProcessName);
      for (Class<? extends LibraryModule> module : moduleList) {
        binder.require(module);
      }
    } catch(Exception e) {
      // Checked exceptions come out wrapped in a RuntimeException; unchecked ones, including the
      // IllegalArgumentException above, are rethrown unchanged.
      throw Throwables.propagate(e);
    }
  }
}
