/*
 * Builds or refreshes IconViews and DockButtonViews from launcher models. Each render method pulls
 * the title, item type, container and bitmaps out of its model. It then inflates a new view when
 * convertView is null, or reconfigures the given one, and both paths end in the same setup method,
 * so fresh and reused views look alike. Dock action bitmaps are decoded on first use and kept in
 * fields for the renderer's lifetime. Text styling is chosen by applyStyle from item type and
 * container.
 */
package com.facebook.dash.launchables.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import com.facebook.R;
import com.facebook.bitmaps.FbBitmapFactory;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.ShortcutInfo;

import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Creates {@link IconView}s based on models.
 */
@Singleton
public class DefaultIconViewRenderer implements IconViewRenderer {
  
  private final Context mContext;
  private final LayoutInflater mInflater;

  /**
   * Lazily decoded dock bitmaps; each stays null until its action is first rendered.
   */
  private Bitmap mAppDrawerBitmap;
  private Bitmap mRemovePageBitmap;
  private Bitmap mRemoveShortcutBitmap;
  private Bitmap mUninstallApplicationBitmap;

  @Inject
  public DefaultIconViewRenderer(Context context, LayoutInflater inflater) {
    mContext = context;
    mInflater = inflater;
  }

  @Override
  public IconView renderApplicationIconView(IconView convertView, ApplicationInfo applicationInfo) {
    final IconView.DisplayType displayType = IconView.DisplayType.APP_OR_SHORTCUT;
    final CharSequence title = applicationInfo.title;
    final int itemType = applicationInfo.itemType;
    final long container = applicationInfo.container;
    final Bitmap bitmap = applicationInfo.iconBitmap;
    // A null convertView inflates a new view; otherwise the given view is reconfigured in place.
    return convertView == null
        ? createIconView(mInflater, displayType, title, itemType, container, bitmap)
            : setupIconView(convertView, displayType, title, itemType, container, bitmap);
  }

  @Override
  public IconView renderShortcutIconView(IconView convertView, ShortcutInfo shortcutInfo) {
    final IconView.DisplayType displayType = IconView.DisplayType.APP_OR_SHORTCUT;
    final CharSequence title = shortcutInfo.title;
    final int itemType = shortcutInfo.itemType;
    final long container = shortcutInfo.container;
    final Bitmap bitmap = shortcutInfo.icon;
    return convertView == null
        ? createIconView(mInflater, displayType, title, itemType, container, bitmap)
        : setupIconView(convertView, displayType, title, itemType, container, bitmap);
  }

  @Override
  public IconView renderFolderIconView(IconView convertView, FolderInfo folderInfo) {
    final IconView.DisplayType displayType = IconView.DisplayType.FOLDER;
    final CharSequence title = folderInfo.title;
    final int itemType = folderInfo.itemType;
    final long container = folderInfo.container;
    final List<ShortcutInfo> contents = folderInfo.getContents();
    // One bitmap per folder shortcut, in content order; an empty folder yields an empty array.
    final Bitmap[] bitmaps = new Bitmap[contents.size()];
    for (int idx = 0; idx < bitmaps.length; idx++) {
      bitmaps[idx] = contents.get(idx).icon;
    }
    return convertView == null
        ? createIconView(mInflater, displayType, title, itemType, container, bitmaps)
        : setupIconView(convertView, displayType, title, itemType, container, bitmaps);
  }

  @Override
  public DockButtonView renderDockIconView(
      DockButtonView convertView, DockActionButton.DockAction dockAction) {
    Bitmap bitmap = null;
    CharSequence title = null;
    final Resources resources = mContext.getResources();
    // APP_DRAWER and any action not listed here share the default branch.
    switch (dockAction) {
      case REMOVE_SHORTCUT:
        // Decoded only once; later calls reuse the cached bitmap.
        if (mRemoveShortcutBitmap == null) {
          mRemoveShortcutBitmap = FbBitmapFactory.decodeResource(resources, R.drawable.remove_shortcut);
        }
        bitmap = mRemoveShortcutBitmap;
        // Titles are looked up on every call rather than cached.
        title = resources.getString(R.string.remove_shortcut);
        break;
      case REMOVE_PAGE:
        if (mRemovePageBitmap == null) {
          mRemovePageBitmap = FbBitmapFactory.decodeResource(resources, R.drawable.remove_page);
        }
        bitmap = mRemovePageBitmap;
        title = resources.getString(R.string.remove_page);
        break;
      case UNINSTALL_APPLICATION:
        if (mUninstallApplicationBitmap == null) {
          mUninstallApplicationBitmap = FbBitmapFactory.decodeResource(
              resources, R.drawable.uninstall_application);
        }
        bitmap = mUninstallApplicationBitmap;
        title = resources.getString(R.string.uninstall_application);
        break;
      case APP_DRAWER:
      default:
        if (mAppDrawerBitmap == null) {
          mAppDrawerBitmap = FbBitmapFactory.decodeResource(resources, R.drawable.app_drawer);
        }
        bitmap = mAppDrawerBitmap;
        title = resources.getString(R.string.all_apps);
        break;
    }
    return convertView == null
        ? createDockButtonView(mInflater, title, bitmap)
        : setupDockButtonView(convertView, title, bitmap);
  }

  private void applyStyle(IconView icon, int type, long container) {
    // Branches are checked in order: type 0 or container -100 gives two lines of shadowed opaque
    // white text (-1 is 0xFFFFFFFF). Container -101 hides the text, but only when type is not 0; a
    // type 0 item in container -101 still shows its text. Every other case gets the same styling
    // as the first branch.
    if (type == 0 || container == -100) {
      icon.setTextColor(-1);
      icon.setMaxLines(2);
      icon.setShowShadow(true);
      icon.setTextVisibility(View.VISIBLE);
    } else if (container == -101) {
      icon.setTextVisibility(View.GONE);
    } else {
      icon.setTextColor(-1);
      icon.setMaxLines(2);
      icon.setShowShadow(true);
      icon.setTextVisibility(View.VISIBLE);
    }
  }

  private IconView createIconView(
      LayoutInflater inflater,
      IconView.DisplayType displayType,
      CharSequence title,
      int type,
      long container,
      Bitmap... images) {

    // Inflated with no parent; layout params are supplied when the view is later added to a
    // container.
    final IconView icon = (IconView) inflater.inflate(R.layout.icon_view, null);
    return setupIconView(icon, displayType, title, type, container, images);
  }

  private IconView setupIconView(
      IconView icon,
      IconView.DisplayType displayType,
      CharSequence title,
      int type,
      long container,
      Bitmap... images) {

    icon.setDisplayType(displayType, false);
    icon.setText(title);
    icon.setImageBitmaps(images);
    // Minimum height comes from the cell_height dimension, so icons keep at least one cell's
    // height.
    icon.setMinimumHeight(mContext.getResources().getDimensionPixelSize(R.dimen.cell_height));
    applyStyle(icon, type, container);
    return icon;
  }

  private DockButtonView createDockButtonView(
      LayoutInflater inflater, CharSequence title, Bitmap actionBitmap) {
    final DockButtonView icon = (DockButtonView) inflater.inflate(R.layout.dock_button_view, null);
    return setupDockButtonView(icon, title, actionBitmap);
  }

  private DockButtonView setupDockButtonView(
      DockButtonView icon, CharSequence title, Bitmap actionBitmap) {
    icon.setText(title);
    icon.setImageBitmap(actionBitmap);
    // Dock buttons get the same minimum height as icons.
    icon.setMinimumHeight(mContext.getResources().getDimensionPixelSize(R.dimen.cell_height));
    return icon;
  }
}
