/*
 * Builds the Launchables section of the settings screen and defines the shared preference keys and
 * defaults for Launchables, all under one "launchables/" prefix. The constructor takes three
 * things from the injector: the search-bar default, the preference store and the activity
 * launcher. The check boxes and action rows are built only when Android attaches the category to a
 * preference hierarchy. Each check box reads and writes its own key. Two import rows rewrite the
 * two "installed" flags and then throw, so the process crashes and, per their summaries, reimports
 * on restart; other rows open a wallpaper chooser or simply crash.
 */
package com.facebook.dash.launchables.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;

import com.facebook.R;
import com.facebook.content.SecureContextHelper;
import com.facebook.dash.launchables.annotations.IsSearchBarEnabled;
import com.facebook.inject.FbInjector;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.facebook.prefs.shared.PrefKey;
import com.facebook.prefs.shared.SharedPrefKeys;
import com.facebook.widget.prefs.OrcaCheckBoxPreference;

public class LaunchablesPreferences extends PreferenceCategory {
  /**
   * Every key below extends this prefix, so all Launchables settings share one namespace in the
   * preference store and cannot collide with keys outside it.
   */
  public static final PrefKey LAUNCHABLES_PREFIX = SharedPrefKeys.ROOT_PREFIX.extend("launchables/");

  /**
   * The debug Launchables mode shows debugging information for Launchables.
   */
  public static final PrefKey PREF_LAUNCHABLES_DEBUG = LAUNCHABLES_PREFIX.extend("debug");
  /**
   * The defaults are boxed Booleans because setDefaultValue takes an Object.
   */
  public static final Boolean PREF_LAUNCHABLES_DEBUG_DEFAULT = false;

  public static final PrefKey PREF_LAUNCHABLES_MAINTAIN_STATE = LAUNCHABLES_PREFIX.extend("maintain_state");
  public static final Boolean PREF_LAUNCHABLES_MAINTAIN_STATE_DEFAULT = false;

  /**
   * Neither this flag nor the next has a check box; in this class only the two import rows write
   * them.
   */
  public static final PrefKey PREF_LAUNCHABLES_INSTALLED_DEFAULT_SHORTCUTS = LAUNCHABLES_PREFIX.extend("installed_default_shortcuts");
  public static final Boolean PREF_LAUNCHABLES_INSTALLED_DEFAULT_SHORTCUTS_DEFAULT = false;

  public static final PrefKey PREF_LAUNCHABLES_INSTALLED_DEFAULTS = LAUNCHABLES_PREFIX.extend("installed_default_items");
  public static final Boolean PREF_LAUNCHABLES_INSTALLED_DEFAULTS_DEFAULT_VALUE = false;

  // Show search bar in Launchables
  public static final PrefKey PREF_LAUNCHABLES_SHOW_SEARCH_BAR = LAUNCHABLES_PREFIX.extend("showSearchBar");

  // Show status bar in Launchables
  public static final PrefKey PREF_LAUNCHABLES_SHOW_STATUS_BAR = LAUNCHABLES_PREFIX.extend("showStatusBar");
  /**
   * No default constant exists for the search-bar key above; its default comes from the injector
   * in the constructor.
   */
  public static final Boolean PREF_LAUNCHABLES_SHOW_STATUS_BAR_DEFAULT = true;

  // Allows user add custom shortcuts to the launcher
  public static final PrefKey PREF_LAUNCHABLES_ENABLE_CUSTOM_SHORTCUTS = LAUNCHABLES_PREFIX.extend("custom_shortcuts");
  public static final Boolean PREF_LAUNCHABLES_ENABLE_CUSTOM_SHORTCUTS_DEFAULT = false;

  // Enable folders
  public static final PrefKey PREF_LAUNCHABLES_ENABLE_FOLDERS = LAUNCHABLES_PREFIX.extend("folders");
  public static final Boolean PREF_LAUNCHABLES_ENABLE_FOLDERS_DEFAULT = true;

  // Enable pinch gesture for drag-and-drop page rearranging
  public static final PrefKey PREF_LAUNCHABLES_ENABLE_MANAGE_PAGES = LAUNCHABLES_PREFIX.extend("manage_pages");
  public static final Boolean PREF_LAUNCHABLES_ENABLE_MANAGE_PAGES_DEFAULT = true;

  // Enable action dialog when users long-press on empty spaces in the shortcuts pages
  public static final PrefKey PREF_LAUNCHABLES_ENABLE_ACTION_DIALOG = LAUNCHABLES_PREFIX.extend("action_dialog");
  public static final Boolean PREF_LAUNCHABLES_ENABLE_ACTION_DIALOG_DEFAULT = true;

  private final boolean mShowSearchBarDefault;
  private final FbSharedPreferences mFbSharedPreferences;
  private final SecureContextHelper mSecureContextHelper;

  public LaunchablesPreferences(Context context) {
    super(context);

    FbInjector injector = FbInjector.get(context);
    // The search-bar default is resolved once at construction under the IsSearchBarEnabled
    // binding, so changing that binding changes what a fresh install shows before the user toggles
    // the box.
    mShowSearchBarDefault = injector.getInstance(Boolean.class, IsSearchBarEnabled.class);
    mFbSharedPreferences = injector.getInstance(FbSharedPreferences.class);
    mSecureContextHelper = injector.getInstance(SecureContextHelper.class);
  }

  /**
   * Children are added here rather than in the constructor, because addPreference hands each child
   * the group's PreferenceManager, which exists only once the group is attached.
   */
  @Override
  protected void onAttachedToHierarchy(PreferenceManager manager) {
    // The super call must come first so that this category already has its manager when the
    // children below are added.
    super.onAttachedToHierarchy(manager);

    setTitle(R.string.settings_launchables);

    // One reference is reused, but each block assigns a new instance, so the check boxes share no
    // state.
    OrcaCheckBoxPreference checkBoxPref;

    // DEBUG Launchables
    checkBoxPref = new OrcaCheckBoxPreference(getContext());
    checkBoxPref.setKey(PREF_LAUNCHABLES_DEBUG);
    checkBoxPref.setTitle("Debug Launchables");
    checkBoxPref.setSummary("Will show debugging information for Launchables");
    // A default applies only while its key has no stored value; once the user toggles a box, the
    // stored value wins.
    checkBoxPref.setDefaultValue(PREF_LAUNCHABLES_DEBUG_DEFAULT);
    addPreference(checkBoxPref);

    // SHOW SEARCH BAR
    checkBoxPref = new OrcaCheckBoxPreference(getContext());
    checkBoxPref.setKey(PREF_LAUNCHABLES_SHOW_SEARCH_BAR);
    checkBoxPref.setTitle("Show Search Bar");
    checkBoxPref.setSummary("Will show search bar in Launchables");
    checkBoxPref.setDefaultValue(mShowSearchBarDefault);
    addPreference(checkBoxPref);

    // SHOW STATUS BAR
    checkBoxPref = new OrcaCheckBoxPreference(getContext());
    checkBoxPref.setKey(PREF_LAUNCHABLES_SHOW_STATUS_BAR);
    checkBoxPref.setTitle("Show Status Bar");
    checkBoxPref.setSummary("Will show status bar in Launchables");
    checkBoxPref.setDefaultValue(PREF_LAUNCHABLES_SHOW_STATUS_BAR_DEFAULT);
    addPreference(checkBoxPref);

    // ENABLE FOLDERS
    checkBoxPref = new OrcaCheckBoxPreference(getContext());
    checkBoxPref.setKey(PREF_LAUNCHABLES_ENABLE_FOLDERS);
    checkBoxPref.setTitle("Enable Folders");
    checkBoxPref.setSummary("Will enable folders in Launchables");
    checkBoxPref.setDefaultValue(PREF_LAUNCHABLES_ENABLE_FOLDERS_DEFAULT);
    addPreference(checkBoxPref);

    // ENABLE PAGE REARRANGING
    checkBoxPref = new OrcaCheckBoxPreference(getContext());
    checkBoxPref.setKey(PREF_LAUNCHABLES_ENABLE_MANAGE_PAGES);
    checkBoxPref.setTitle("Enable Manage Pages");
    checkBoxPref.setSummary("Will enable pinch gesture to allow drag-and-drop page rearranging");
    checkBoxPref.setDefaultValue(PREF_LAUNCHABLES_ENABLE_MANAGE_PAGES_DEFAULT);
    addPreference(checkBoxPref);

    // ENABLE ACTION DIALOG
    checkBoxPref = new OrcaCheckBoxPreference(getContext());
    checkBoxPref.setKey(PREF_LAUNCHABLES_ENABLE_ACTION_DIALOG);
    checkBoxPref.setTitle("Enable Action Menu Dialog");
    checkBoxPref.setSummary("Will enable long press on empty spaces in shortcuts pages to show an action dialog");
    checkBoxPref.setDefaultValue(PREF_LAUNCHABLES_ENABLE_ACTION_DIALOG_DEFAULT);
    addPreference(checkBoxPref);

    // RUN DOCK IMPORT ON NEXT START
    Preference dockImportPref = new Preference(getContext());
    dockImportPref.setTitle("Run import for the dock.");
    dockImportPref.setSummary("Will crash the app and reimport shortcuts for the dock on restart.");
    // This row persists nothing itself; its click handler edits flags directly.
    dockImportPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Sets the shortcuts flag to true and the defaults flag to false, so after a click
        // installed_default_shortcuts reads true and installed_default_items reads false. The edit
        // is committed before the exception, so the throw cannot skip the write.
        mFbSharedPreferences.edit()
          .putBoolean(PREF_LAUNCHABLES_INSTALLED_DEFAULT_SHORTCUTS, true)
          .putBoolean(PREF_LAUNCHABLES_INSTALLED_DEFAULTS, false)
          .commit();

        // The throw is the intended crash, and its message tells log readers to ignore it. The
        // handler never returns, so it has no boolean result.
        throw new RuntimeException("Testing shortcuts imports, ignore this in logs");
      }
    });
    addPreference(dockImportPref);

    // RUN IMPORT ON NEXT START
    Preference importPref = new Preference(getContext());
    importPref.setTitle("Run import for launchables.");
    importPref.setSummary("Will crash the app and reimport all shortcuts on restart.");
    importPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Removes both flags instead of setting them, so later reads fall back to whatever default
        // the reader supplies; the DEFAULT constants above for both flags are false.
        mFbSharedPreferences.edit()
          .remove(PREF_LAUNCHABLES_INSTALLED_DEFAULT_SHORTCUTS)
          .remove(PREF_LAUNCHABLES_INSTALLED_DEFAULTS)
          .commit();

        // Crashes the process in the same way as the dock import, after the removal has been
        // committed.
        throw new RuntimeException("Testing shortcuts imports, ignore this in logs");
      }
    });
    addPreference(importPref);

    // SET WALLPAPER
    final Context context = getContext();
    // The context is captured as a final local so the anonymous listener can pass it to the
    // launcher.
    Preference wallpaperPreference = new Preference(context);
    wallpaperPreference.setTitle("Set Wallpaper");
    wallpaperPreference.setSummary("Will show an activity to select Launcher's wallpaper.");
    wallpaperPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        Intent setWallpaperIntent = new Intent(Intent.ACTION_SET_WALLPAPER);
        // Wrapping ACTION_SET_WALLPAPER in a chooser titled "Select Wallpaper" lets the user pick
        // among the apps that handle that action.
        Intent wallpaperIntent = Intent.createChooser(setWallpaperIntent, "Select Wallpaper");

        mSecureContextHelper.startExternalActivity(wallpaperIntent, context);
        // Returning true marks the click as handled.
        return true;
      }
    });
    addPreference(wallpaperPreference);

    // CRASH!
    Preference crashPref = new Preference(getContext());
    crashPref.setTitle("Crash the current process.");
    crashPref.setSummary("Will cause the app/process to crash. #YOLO");
    crashPref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
      @Override
      public boolean onPreferenceClick(Preference preference) {
        // Crashes unconditionally on click, with no preference change first.
        throw new RuntimeException("Test crash, please ignore.");
      }
    });
    addPreference(crashPref);
  }
}
