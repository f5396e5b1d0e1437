package com.facebook.home;

import android.app.Application;

import com.facebook.common.process.ProcessName;
import com.facebook.inject.AbstractModule;
import com.facebook.inject.FbInjectorImpl;
import com.facebook.inject.manifest.ManifestModuleLoaderModule;
import com.google.common.collect.ImmutableList;

/**
 * The app's Application: builds the injector before any activity, service or receiver asks
 * FbInjector.get() for it.
 */
public class LaunchablesApplication extends Application {

  @Override
  public void onCreate() {
    super.onCreate();
    ProcessName processName = ProcessName.fromString(Application.getProcessName());
    new FbInjectorImpl(this, ImmutableList.<AbstractModule>of(
        new ManifestModuleLoaderModule(processName)));
  }
}
