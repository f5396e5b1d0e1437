/*
 * Registers one provider per bound type, and each provider asks the injector for the Context only
 * when its value is requested, then calls that Context. ActivityManager through PowerManager go
 * through the generic SystemServiceProvider, keyed by service name. PackageManager and
 * ContentResolver have their own providers because Context gives them through methods rather than
 * as named services.
 */
package com.facebook.common.systemservice;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.PowerManager;
import android.view.LayoutInflater;
import android.view.inputmethod.InputMethodManager;

import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;

/**
 * Binds the Android system services (and the package manager, content resolver and layout
 * inflater) that the code asks the injector for, each taken from the context it is asked through.
 */
public class SystemServiceModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    bind(ActivityManager.class)
        .toProvider(new SystemServiceProvider<ActivityManager>(Context.ACTIVITY_SERVICE));
    bind(AudioManager.class)
        .toProvider(new SystemServiceProvider<AudioManager>(Context.AUDIO_SERVICE));
    bind(ConnectivityManager.class)
        .toProvider(new SystemServiceProvider<ConnectivityManager>(Context.CONNECTIVITY_SERVICE));
    bind(InputMethodManager.class)
        .toProvider(new SystemServiceProvider<InputMethodManager>(Context.INPUT_METHOD_SERVICE));
    bind(KeyguardManager.class)
        .toProvider(new SystemServiceProvider<KeyguardManager>(Context.KEYGUARD_SERVICE));
    bind(LayoutInflater.class)
        .toProvider(new SystemServiceProvider<LayoutInflater>(Context.LAYOUT_INFLATER_SERVICE));
    bind(LocationManager.class)
        .toProvider(new SystemServiceProvider<LocationManager>(Context.LOCATION_SERVICE));
    bind(PowerManager.class)
        .toProvider(new SystemServiceProvider<PowerManager>(Context.POWER_SERVICE));
    bind(PackageManager.class).toProvider(new PackageManagerProvider());
    bind(ContentResolver.class).toProvider(new ContentResolverProvider());
  }

  /**
   * Generic over the requested type. The name passed in must be the Context constant whose service
   * has that type, because get casts the Object result without a check.
   */
  private static class SystemServiceProvider<T> extends AbstractProvider<T> {
    private final String mServiceName;

    SystemServiceProvider(String serviceName) {
      mServiceName = serviceName;
    }

    @Override
    @SuppressWarnings("unchecked")
    public T get() {
      // Because of erasure this cast is not checked at runtime. A mismatched name therefore
      // surfaces as a ClassCastException where the caller uses the value, not here.
      return (T) getInstance(Context.class).getSystemService(mServiceName);
    }
  }

  private static class PackageManagerProvider extends AbstractProvider<PackageManager> {
    @Override
    public PackageManager get() {
      return getInstance(Context.class).getPackageManager();
    }
  }

  private static class ContentResolverProvider extends AbstractProvider<ContentResolver> {
    @Override
    public ContentResolver get() {
      return getInstance(Context.class).getContentResolver();
    }
  }
}
