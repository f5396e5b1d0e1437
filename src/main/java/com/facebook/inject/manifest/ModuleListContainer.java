/*
 * Given the empty or colon-prefixed process name key, returns the library module classes to
 * require.
 */
package com.facebook.inject.manifest;

import com.facebook.inject.LibraryModule;

import java.util.List;

public interface ModuleListContainer {
  List<Class<? extends LibraryModule>> getModulesForProcess(String name);
}
