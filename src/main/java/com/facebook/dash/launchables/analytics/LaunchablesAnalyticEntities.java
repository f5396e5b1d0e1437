/*
 * Holds the fixed string values for launchables analytics events: action names, the module name,
 * the two pager element ids and the pager element type. Each group sits in its own nested holder
 * class, and private constructors keep every class from being instantiated.
 */
package com.facebook.dash.launchables.analytics;

public final class LaunchablesAnalyticEntities {
    private LaunchablesAnalyticEntities() { }

    /**
     * These are the action strings passed to the DashClientEvent constructor by the event classes.
     */
    public static final class Actions {
        public static final String LAUNCH = "launch";
        public static final String IMPORT = "import";
        public static final String IMPORT_FALLBACK = "import_fallback";
        public static final String MIGRATE_V1_LAUNCHER = "migrate_v1_launcher";
        public static final String MODEL_OP_ADD = "model_op_add";
        public static final String MODEL_OP_REMOVE = "model_op_remove";
        public static final String MODEL_OP_UPDATE = "model_op_update";
        public static final String MODEL_LOAD = "model_load";

        private Actions() { }
    }

    public static final class Modules {
        public static final String LAUNCHABLES_MODULE = "launchables";

        private Modules() { }
    }

    /**
     * Used as object ids, one for each pager.
     */
    public static final class UIElements {
        public static final String PAGER_APPS = "pager_apps";
        public static final String PAGER_SHORTCUTS = "pager_shortcuts";

        private UIElements() { }
    }

    public static final class UIElementTypes {
        public static final String PAGER = "pager";

        private UIElementTypes() { }
    }
}
