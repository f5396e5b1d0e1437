package injector_manifest_modules;

import com.facebook.home.redirect.RedirectModule;
import com.facebook.inject.LibraryModule;
import com.facebook.inject.manifest.ModuleListContainer;
import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The library modules each process of the app loads by itself: those whose bindings the app's
 * jobs reach and that no other module requires. The default process is "".
 */
public class GeneratedModuleLists implements ModuleListContainer {
  @Override
  public List<Class<? extends LibraryModule>> getModulesForProcess(String name) {
    if ("".equals(name)) {
      return ImmutableList.<Class<? extends LibraryModule>>of(
          RedirectModule.class);
    }
    return ImmutableList.of();
  }
}
