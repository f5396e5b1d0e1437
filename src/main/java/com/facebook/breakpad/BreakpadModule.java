package com.facebook.breakpad;

import com.facebook.inject.AbstractLibraryModule;

/**
 * The module of native crash reporting, which ErrorReportingModule requires. This build has no
 * native code, so there is nothing to bind.
 */
public class BreakpadModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
  }
}
