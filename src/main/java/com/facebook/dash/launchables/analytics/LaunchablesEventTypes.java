/*
 * Builds the analytics events for launchables, each a DashClientEvent with the launchables module
 * and a set of named parameters. Launch, folder-open and model add, remove or update events go
 * through ItemInfoEvent. Its init calls record the element id, the item type, the title and, when
 * one is given, details from the item's intent. Load, import, import-fallback and v1-migration
 * events extend the base class directly and record counts, flags, durations or raw JSON. The
 * action and any object id are set in each constructor, so an event is complete once it is built.
 */
package com.facebook.dash.launchables.analytics;

import android.content.Intent;

import com.facebook.dash.common.analytics.DashClientEvent;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.List;

import javax.annotation.Nullable;

public class LaunchablesEventTypes {
    /**
     * Every event here runs through this constructor, so each one carries the launchables module.
     */
    private static abstract class LaunchablesBaseEvent extends DashClientEvent {

        public LaunchablesBaseEvent(String action) {
            super(action);
            setModule(LaunchablesAnalyticEntities.Modules.LAUNCHABLES_MODULE);
        }
    }

    /**
     * Base for events about a single item; the constructor only sets the pager object type, and a
     * subclass must call one of the init overloads to fill in the id, type and title.
     */
    private static class ItemInfoEvent<T extends ItemInfo> extends LaunchablesBaseEvent {
        private static final String TITLE = "title";

        private static final String APP_PACKAGE = "package";
        private static final String APP_ACTIVITY = "activity";
        private static final String APP_INTENT = "intent";

        /**
         * Values logged under the "itemType" key to say whether the item is an app, a shortcut or
         * a folder.
         */
        protected static final String ITEMTYPE = "itemType";
        protected static final String ITEMTYPE_FOLDER = "folder";
        protected static final String ITEMTYPE_SHORTCUT = "shortcut";
        protected static final String ITEMTYPE_APP = "app";

        public ItemInfoEvent(String action) {
            super(action);

            setObjectType(LaunchablesAnalyticEntities.UIElementTypes.PAGER);
        }

        /**
         * The object id is the pager element string passed in, not anything taken from the item
         * itself.
         */
        protected void init(String launchableName, String itemTypeString, String title) {
            setObjectId(launchableName);
            addParameter(ITEMTYPE, itemTypeString);
            addParameter(TITLE, title);
        }

        /**
         * A null intent adds no intent keys at all. An intent with a component logs its class and
         * package, for example class "com.x.Main" and package "com.x". An intent without one logs
         * its whole toString() under "intent" instead.
         */
        protected void init(String launchableName, String itemTypeString, String title,
                Intent intent) {
            init(launchableName, itemTypeString, title);
            if (intent != null) {
                if (intent.getComponent() != null) {
                    addParameter(APP_ACTIVITY, intent.getComponent().getClassName());
                    addParameter(APP_PACKAGE, intent.getComponent().getPackageName());
                } else {
                    addParameter(APP_INTENT, intent.toString());
                }
            }
        }
    }

    private static class LaunchEvent<T extends ItemInfo> extends ItemInfoEvent<T> {
        public LaunchEvent() {
            super(LaunchablesAnalyticEntities.Actions.LAUNCH);
        }
    }

    /**
     * info and its title must not be null, since title is converted with toString() without a
     * check.
     */
    public static class LaunchApplicationEvent extends LaunchEvent<ApplicationInfo> {
        public LaunchApplicationEvent(ApplicationInfo info) {
            init(LaunchablesAnalyticEntities.UIElements.PAGER_APPS,
                    ITEMTYPE_APP,
                    info.title.toString(),
                    info.intent);
        }
    }

    /**
     * The shortcut launch is the only launch event that guards against null: a null info or title
     * is logged as "Null Shortcut Launched", and a null info also drops the intent keys.
     */
    public static class LaunchShortcutEvent extends LaunchEvent<ShortcutInfo> {
        /**
         * Negative page values named for the folder and the dock; page is logged as passed, so
         * these show up in shortcut_page as -2 and -1.
         */
        public static final int FOLDER_PAGE_ID = -2;
        public static final int DOCK_PAGE_ID = -1;
        private static final String SHORTCUT_PAGE = "shortcut_page";

        public LaunchShortcutEvent(ShortcutInfo info, int page) {
            init(LaunchablesAnalyticEntities.UIElements.PAGER_SHORTCUTS,
                    ITEMTYPE_SHORTCUT,
                    (info != null && info.title != null) ? info.title.toString() :
                        "Null Shortcut Launched",
                    (info != null) ? info.intent : null,
                    page);
        }

        /**
         * Adds the page number after the shared parameters, under "shortcut_page".
         */
        protected void init(String launchableName, String itemTypeString, String title,
                Intent intent, int page) {
            super.init(launchableName, itemTypeString, title, intent);
            addParameter(SHORTCUT_PAGE, page);
        }
    }

    /**
     * Logged with the LAUNCH action but has no intent keys, only the item type and the folder
     * title; info.title must not be null.
     */
    public static class OpenFolderEvent extends LaunchEvent<FolderInfo> {
        public OpenFolderEvent(FolderInfo info) {
            init(LaunchablesAnalyticEntities.UIElements.PAGER_SHORTCUTS,
                    ITEMTYPE_FOLDER,
                    info.title.toString());
        }
    }

    /**
     * The action string is chosen by each concrete Add, Remove or Update subclass and passed up as
     * opType.
     */
    private static abstract class ModelOpEvent<T extends ItemInfo> extends ItemInfoEvent<T> {
        public ModelOpEvent(String action) {
            super(action);
        }
    }

    /**
     * App add, remove and update events share everything except the action, so each one differs
     * only in the MODEL_OP constant it passes.
     */
    public abstract static class ModelOpApplicationEvent
            extends ModelOpEvent<ApplicationInfo> {
        public ModelOpApplicationEvent(String opType, ApplicationInfo info) {
            super(opType);
            init(LaunchablesAnalyticEntities.UIElements.PAGER_APPS,
                    ITEMTYPE_APP,
                    info.title.toString(),
                    info.intent);
        }

        public static class Add extends ModelOpApplicationEvent {
            public Add(ApplicationInfo info) {
                super(LaunchablesAnalyticEntities.Actions.MODEL_OP_ADD, info);
            }
        }

        public static class Remove extends ModelOpApplicationEvent {
            public Remove(ApplicationInfo info) {
                super(LaunchablesAnalyticEntities.Actions.MODEL_OP_REMOVE, info);
            }
        }

        public static class Update extends ModelOpApplicationEvent {
            public Update(ApplicationInfo info) {
                super(LaunchablesAnalyticEntities.Actions.MODEL_OP_UPDATE, info);
            }
        }
    }

    public abstract static class ModelOpShortcutEvent
            extends ModelOpEvent<ShortcutInfo> {
        public ModelOpShortcutEvent(String opType, ShortcutInfo info) {
            super(opType);
            // The object id here is PAGER_APPS, while the shortcut launch event uses
            // PAGER_SHORTCUTS.
            init(LaunchablesAnalyticEntities.UIElements.PAGER_APPS,
                    ITEMTYPE_SHORTCUT,
                    info.title.toString(),
                    info.intent);
        }

        public static class Add extends ModelOpShortcutEvent {
            public Add(ShortcutInfo info) {
                super(LaunchablesAnalyticEntities.Actions.MODEL_OP_ADD, info);
            }
        }

        public static class Remove extends ModelOpShortcutEvent {
            public Remove(ShortcutInfo info) {
                super(LaunchablesAnalyticEntities.Actions.MODEL_OP_REMOVE, info);
            }
        }

        public static class Update extends ModelOpShortcutEvent {
            public Update(ShortcutInfo info) {
                super(LaunchablesAnalyticEntities.Actions.MODEL_OP_UPDATE, info);
            }
        }
    }

    /**
     * Folder model events take the three-argument init, so they carry no intent keys; info.title
     * must not be null.
     */
    public abstract static class ModelOpFolderEvent
            extends ModelOpEvent<FolderInfo> {
        public ModelOpFolderEvent(String opType, FolderInfo info) {
            super(opType);
            init(LaunchablesAnalyticEntities.UIElements.PAGER_APPS,
                    ITEMTYPE_FOLDER,
                    info.title.toString());
        }

        public static class Add extends ModelOpFolderEvent {
            public Add(FolderInfo info) {
                super(LaunchablesAnalyticEntities.Actions.MODEL_OP_ADD, info);
            }
        }

        public static class Remove extends ModelOpFolderEvent {
            public Remove(FolderInfo info) {
                super(LaunchablesAnalyticEntities.Actions.MODEL_OP_REMOVE, info);
            }
        }

        public static class Update extends ModelOpFolderEvent {
            public Update(FolderInfo info) {
                super(LaunchablesAnalyticEntities.Actions.MODEL_OP_UPDATE, info);
            }
        }
    }

    /**
     * Load events skip ItemInfoEvent, so they set no object type and log no title. They declare
     * their own "itemType" key here.
     */
    private static abstract class LoadEvent<T extends ItemInfo> extends LaunchablesBaseEvent {
        private static final String ITEMTYPE = "itemType";
        protected static final String ITEMTYPE_APPS = "apps";
        protected static final String ITEMTYPE_SHORTCUTS = "shortcuts";
        private static final String RESULT = "result";
        private static final String DURATION = "duration";

        /**
         * The mode string serves as both the object id and the itemType value, for example "apps"
         * for applications.
         */
        public LoadEvent(String mode, boolean result, long duration) {
            super(LaunchablesAnalyticEntities.Actions.MODEL_LOAD);
            setObjectId(mode);
            addParameter(ITEMTYPE, mode);
            addParameter(RESULT, result);
            addParameter(DURATION, duration);
        }
    }

    public static class LoadApplicationsEvent extends LoadEvent<ApplicationInfo> {
        private static final String APPS_COUNT = "apps_count";

        public LoadApplicationsEvent(boolean result,
                long duration,
                @Nullable List<ApplicationInfo> applicationInfos) {
            super(ITEMTYPE_APPS, result, duration);
            // A null list is counted as 0, the same as an empty one, so the two cannot be told
            // apart in the logged count.
            addParameter(APPS_COUNT, applicationInfos == null ? 0 : applicationInfos.size());
        }
    }

    public static class LoadShortcutsEvent extends LoadEvent<ShortcutInfo> {
        private static final String SHORTCUTS_COUNT = "shortcuts_count";

        public LoadShortcutsEvent(boolean result,
                long duration,
                @Nullable List<ItemInfo> shortcutInfos) {
            super(ITEMTYPE_SHORTCUTS, result, duration);
            // Takes a list of ItemInfo rather than ShortcutInfo, so any item kind it holds is
            // counted.
            addParameter(SHORTCUTS_COUNT, shortcutInfos == null ? 0 : shortcutInfos.size());
        }
    }

    /**
     * Launcher data has been imported. {@link
     * LaunchablesAnalyticEntities.Actions#IMPORT}
     */
    public static class ImportEvent extends LaunchablesBaseEvent {
        private static final String IMPORT_SUCCESS_KEY = "import_success";
        private static final String IMPORTED_ITEMS_COUNT_KEY = "imported_items_count";
        private static final String DEFAULT_LAUNCHER_ITEMS_KEY = "default_launcher_items";

        /**
         * The launcher JsonNode is added whole as a parameter, next to the item count and the
         * success flag; unlike item events, no object id or type is set.
         */
        public ImportEvent(JsonNode launcherData, int importedItemCount,
                boolean importSuccessful) {
            super(LaunchablesAnalyticEntities.Actions.IMPORT);
            addParameter(DEFAULT_LAUNCHER_ITEMS_KEY, launcherData);
            addParameter(IMPORTED_ITEMS_COUNT_KEY, importedItemCount);
            addParameter(IMPORT_SUCCESS_KEY, importSuccessful);
        }
    }

    /**
     * Data from the v1 launcher has been migrated. {@link
     * LaunchablesAnalyticEntities.Actions#MIGRATE_V1_LAUNCHER}
     */
    public static class V1LauncherDataMigrationEvent extends LaunchablesBaseEvent {
        private static final String DEFAULT_LAUNCHER_ITEMS_KEY = "default_launcher_items";

        /**
         * Records only the migrated launcher JSON, under the same "default_launcher_items" key
         * that ImportEvent uses.
         */
        public V1LauncherDataMigrationEvent(JsonNode launcherData) {
            super(LaunchablesAnalyticEntities.Actions.MIGRATE_V1_LAUNCHER);
            addParameter(DEFAULT_LAUNCHER_ITEMS_KEY, launcherData);
        }
    }

    /**
     * The import fell back to its fallback path. {@link
     * LaunchablesAnalyticEntities.Actions#IMPORT_FALLBACK}
     */
    public static class ImportFallbackEvent extends LaunchablesBaseEvent {

        private static final String IS_MIGRATION_KEY = "is_migration";

        /**
         * isMigration tells whether the fallback came during a v1 migration or during an ordinary
         * import.
         */
        public ImportFallbackEvent(boolean isMigration) {
            super(LaunchablesAnalyticEntities.Actions.IMPORT_FALLBACK);
            addParameter(IS_MIGRATION_KEY, isMigration);
        }
    }
}
