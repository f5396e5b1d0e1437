/*
 * Contract for putting model items onto views: each method takes an existing view and a model
 * object and returns a view showing it, with dock actions rendered onto DockButtonView rather than
 * IconView.
 */
package com.facebook.dash.launchables.view;

import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.ShortcutInfo;

/**
 * Controls how each kind of {@link com.facebook.dash.launchables.model.ItemInfo}
 * is to be put onto an {@link com.facebook.dash.launchables.view.IconView}.
 */
public interface IconViewRenderer {
    public abstract IconView renderApplicationIconView(IconView iconView, ApplicationInfo info);

    public abstract IconView renderShortcutIconView(IconView iconView, ShortcutInfo info);

    public abstract IconView renderFolderIconView(IconView iconView, FolderInfo info);

    public abstract DockButtonView renderDockIconView(
            DockButtonView dockButtonView,
            DockActionButton.DockAction action);
}
