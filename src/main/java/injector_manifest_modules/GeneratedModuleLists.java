/*
 * Maps a process name to the library module classes loaded for that process. Only the default
 * process, named by the empty string, gets a list. Any other name gets an empty list. Both results
 * are immutable, so a caller can't add modules to them.
 */
package injector_manifest_modules;

import com.facebook.abtest.qe.service.module.QuickExperimentServiceModule;
import com.facebook.analytics.AnalyticsDefaultProcessModule;
import com.facebook.common.diagnostics.DiagnosticsModule;
import com.facebook.common.idleexecutor.IdleExecutorModule;
import com.facebook.common.incrementaltask.IncrementalTaskModule;
import com.facebook.common.locale.LocaleModule;
import com.facebook.common.numbers.NumbersModule;
import com.facebook.common.uri.UriHandlerModule;
import com.facebook.crypto.CryptoModule;
import com.facebook.database.module.DatabaseModule;
import com.facebook.dash.feedstore.DashFeedStoreModule;
import com.facebook.database.properties.DbPropertiesModule;
import com.facebook.debug.activitytracer.ActivityTracerModule;
import com.facebook.home.redirect.RedirectModule;
import com.facebook.inject.LibraryModule;
import com.facebook.interstitial.module.InterstitialModule;
import com.facebook.inject.manifest.ModuleListContainer;
import com.facebook.location.LocationModule;
import com.facebook.powermanagement.PowerManagementModule;
import com.facebook.resources.FbResourcesModule;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The library modules each process of the app loads by itself: those whose bindings the app's
 * jobs reach and that no other module requires. The default process is "".
 */
public class GeneratedModuleLists implements ModuleListContainer {
  @Override
  public List<Class<? extends LibraryModule>> getModulesForProcess(String name) {
    // The comparison is written as "".equals(name), so a null name is not dereferenced and simply
    // falls through to the empty list.
    if ("".equals(name)) {
      // The explicit type argument pins the element type to the declared return type. The eighteen
      // entries are kept in alphabetical order of simple name.
      return ImmutableList.<Class<? extends LibraryModule>>of(
          ActivityTracerModule.class,
          AnalyticsDefaultProcessModule.class,
          CryptoModule.class,
          DashFeedStoreModule.class,
          DatabaseModule.class,
          DbPropertiesModule.class,
          DiagnosticsModule.class,
          FbResourcesModule.class,
          IdleExecutorModule.class,
          IncrementalTaskModule.class,
          InterstitialModule.class,
          LocaleModule.class,
          LocationModule.class,
          NumbersModule.class,
          PowerManagementModule.class,
          QuickExperimentServiceModule.class,
          RedirectModule.class,
          UriHandlerModule.class);
    }
    // A named secondary process, or any unknown name, loads no library module from this list.
    return ImmutableList.of();
  }
}
