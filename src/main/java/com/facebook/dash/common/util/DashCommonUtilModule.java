/*
 * Tells the injector to obtain LaunchUtil through LaunchUtilAutoProvider.
 */
package com.facebook.dash.common.util;

import com.facebook.inject.AbstractLibraryModule;

public class DashCommonUtilModule extends AbstractLibraryModule {

  @Override
  protected void configure() {
    bind(LaunchUtil.class).toProvider(new LaunchUtilAutoProvider());
  }
}
