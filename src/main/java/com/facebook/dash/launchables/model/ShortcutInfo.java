/*
 * Models a launchable home-screen item that holds a title, a launch Intent and an icon, and moves
 * it between database rows, Parcels and in-memory copies. The nested Builder creates instances
 * either from default-layout XML attributes or from a database cursor row. The cursor path parses
 * the stored intent URI and runs an optional Postprocessor. It then drops intents whose package is
 * disabled or missing, or that resolve to no permitted activity, and fills in a missing title and
 * icon from caches, PackageManager, stored columns or a fallback bitmap. onAddToDatabase writes
 * the title, intent, iconType and icon-resource columns that buildFromCursor reads back, and the
 * Parcel constructor must read fields in the order writeToParcel writes them.
 */
package com.facebook.dash.launchables.model;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.facebook.R;
import com.facebook.bitmaps.FbBitmapFactory;
import com.facebook.dash.launchables.util.Utilities;
import com.facebook.debug.log.BLog;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;

import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;

/**
 * Represents a shortcut, though it can also represent an app if the shortcut is
 * an activity with MAIN and LAUNCHER as the Intent's action and category.
 */
public class ShortcutInfo extends ItemInfo {
  /**
   * Used as the log tag in the BLog calls of this class and its Builder.
   */
  private static final Class<?> TAG = ShortcutInfo.class;

  /**
   * Display label; buildFromCursor fills it in only when a Postprocessor has left it null.
   */
  public CharSequence title;
  public Intent intent;
  /**
   * Cached bitmap; getIcon loads it lazily from an IconCache when it is still null.
   */
  public Bitmap icon;

  /**
   * True when the icon came from a bitmap stored with the item (iconType 1), not from a resource
   * or the icon cache; onAddToDatabase then writes iconType 1 and always stores the bitmap.
   */
  boolean customIcon;
  // If true, the icon is the fallback icon. Implies that customIcon must be false.
  boolean usingFallbackIcon;
  /**
   * Package and resource name of a resource-based icon; persisted as the iconPackage and
   * iconResource columns only when customIcon is false.
   */
  public Intent.ShortcutIconResource iconResource;

  /**
   * Defaults to itemType 1, the same value buildFromCursor assigns to every row it loads.
   */
  public ShortcutInfo() {
    itemType = 1;
  }

  /**
   * The ItemInfo part is read first by super, then this class's fields in the order writeToParcel
   * emits them; a change to one side has to be mirrored in the other.
   */
  public ShortcutInfo(Parcel parcel) {
    super(parcel);
    title = parcel.readString();
    intent = Intent.CREATOR.createFromParcel(parcel);
    icon = Bitmap.CREATOR.createFromParcel(parcel);
    customIcon = parcel.readByte() == 1;
    usingFallbackIcon = parcel.readByte() == 1;
    // iconResource is optional; a preceding flag tells whether it is present.
    if (parcel.readByte() == 1) {
      iconResource = Intent.ShortcutIconResource.CREATOR.createFromParcel(parcel);
    }
  }

  /**
   * ItemInfo fields come from super(info); copy then duplicates the shortcut-specific fields.
   */
  public ShortcutInfo(ShortcutInfo info) {
    super(info);
    copy(info);
  }

  /**
   * Builds a shortcut for an application entry with a fresh Intent copy, so later edits to this
   * intent do not touch the application's; iconResource and usingFallbackIcon keep their defaults.
   */
  public ShortcutInfo(ApplicationInfo info) {
    super(info);
    itemType = 1;

    title = info.title.toString();
    icon = info.iconBitmap;
    intent = new Intent(info.intent);
    customIcon = false;
  }

  /**
   * title is converted to a String and the Intent and iconResource are duplicated, while the icon
   * bitmap is shared by reference. If item has no iconResource, this object's current iconResource
   * is left as it was. item.title and item.intent must be non-null.
   */
  public void copy(ShortcutInfo item) {
    title = item.title.toString();
    intent = new Intent(item.intent);
    if (item.iconResource != null) {
      iconResource = new Intent.ShortcutIconResource();
      iconResource.packageName = item.iconResource.packageName;
      iconResource.resourceName = item.iconResource.resourceName;
    }
    icon = item.icon;
    customIcon = item.customIcon;
    usingFallbackIcon = item.usingFallbackIcon;
  }

  public void setIcon(Bitmap b) {
    icon = b;
  }

  /**
   * Resolves the icon through updateIcon only on first access; any non-null icon set earlier,
   * including the fallback, is returned unchanged.
   */
  public Bitmap getIcon(IconCache iconCache) {
    if (icon == null) {
      updateIcon(iconCache);
    }
    return icon;
  }

  String getPackageName() {
    return getPackageName(intent);
  }

  /**
   * Replaces the icon with the cache's icon for the intent and records whether that is the cache's
   * default icon, which lets onAddToDatabase skip storing it.
   */
  public void updateIcon(IconCache iconCache) {
    icon = iconCache.getIcon(intent);
    usingFallbackIcon = iconCache.isDefaultIcon(icon);
  }

  /**
   * Points the shortcut at an activity through a MAIN/LAUNCHER intent and marks it itemType 0, the
   * type for which the Builder's title helper resolves the activity instead of reading the stored
   * title.
   */
  final void setActivity(ComponentName className, int launchFlags) {
    intent = new Intent(Intent.ACTION_MAIN);
    intent.addCategory(Intent.CATEGORY_LAUNCHER);
    intent.setComponent(className);
    intent.setFlags(launchFlags);
    itemType = 0;
  }

  @Override
  void onAddToDatabase(ContentValues values) {
    super.onAddToDatabase(values);

    // A null title is stored as a null column value, not as the text "null".
    final String titleStr = title != null ? title.toString() : null;
    values.put("title", titleStr);

    String uri = null;
    if (intent != null) {
      // toUri(0) gives the string that Builder.getIntent parses back with parseUri(…, 0); the
      // older toURI is used only if this yields null.
      uri = intent.toUri(0);
      if (uri == null) {
        uri = intent.toURI();
      }
    }
    values.put("intent", uri);

    // iconType 1 marks a stored custom bitmap and 0 a resource-based icon; setShortcutIcon
    // branches on this column when the row is loaded again.
    if (customIcon) {
      values.put("iconType", 1);

      writeBitmap(values, icon);
    } else {
      // Persist the icon to the database, but only if it's not the fallback icon.
      if (!usingFallbackIcon) {
        writeBitmap(values, icon);
      }
      values.put("iconType", 0);
      if (iconResource != null) {
        values.put("iconPackage", iconResource.packageName);
        values.put("iconResource", iconResource.resourceName);
      }
    }
  }

  @Override
  public String toString() {
    return "ShortcutInfo(title=" + title + "intent=" + intent + "id=" + this.id +
        " type=" + this.itemType + " container=" + this.container + " screen=" + screen + " cellX=" +
        cellX + " cellY=" + cellY + " spanX=" + spanX + " spanY=" + spanY + " isGesture=" + isGesture +
        " dropPos=" + dropPos + ")";
  }

  /**
   * Logs the list size and then each entry's title, icon and customIcon at debug level under the
   * given tag.
   */
  public static void dumpShortcutInfoList(String tag, String label,
      ArrayList<ShortcutInfo> list) {
    BLog.d(tag, label + " size=" + list.size());
    for (ShortcutInfo info : list) {
      BLog.d(tag, "   title=\"" + info.title + " icon=" + info.icon
          + " customIcon=" + info.customIcon);
    }
  }

  /**
   * Decodes the icon blob and scales it with Utilities.createIconBitmap. Any exception, including
   * the NullPointerException a null blob causes on data.length, yields null, so callers move on to
   * their next icon source.
   */
  private static Bitmap getIconFromCursor(Cursor c, int iconIndex,
      Context context) {
    byte[] data = c.getBlob(iconIndex);
    try {
      return Utilities.createIconBitmap(
          FbBitmapFactory.decodeByteArray(data, 0, data.length),
          context);
    } catch (Exception e) {
      return null;
    }
  }

  /**
   * Uses the activity's component when present; otherwise it reads serviceInfo, so a ResolveInfo
   * with neither would fail here.
   */
  private static ComponentName getComponentNameFromResolveInfo(ResolveInfo info) {
    if (info.activityInfo != null) {
      return new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
    } else {
      return new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
    }
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // title, intent and icon must be non-null here. iconResource is written last, after a flag
    // telling the reader whether it is present.
    super.writeToParcel(parcel, flags);
    parcel.writeString(title.toString());
    intent.writeToParcel(parcel, flags);
    icon.writeToParcel(parcel, flags);
    parcel.writeByte(customIcon ? (byte) 1 : 0);
    parcel.writeInt(usingFallbackIcon ? 1 : 0);

    // Only write iconResource if it is non-null; the reader checks the flag.
    parcel.writeByte(iconResource != null ? (byte) 1 : 0);
    if (iconResource != null) {
      iconResource.writeToParcel(parcel, flags);
    }
  }

  /**
   * Parcelable creator that delegates to the Parcel constructor.
   */
  public static final Parcelable.Creator<ShortcutInfo> CREATOR = new Parcelable.Creator<ShortcutInfo>() {

    @Override
    public ShortcutInfo createFromParcel(Parcel source) {
      return new ShortcutInfo(source);
    }

    @Override
    public ShortcutInfo[] newArray(int size) {
      return new ShortcutInfo[size];
    }

  };

  /**
   * Requires ItemInfo equality first, then compares title, intent, icon, iconResource and both
   * icon flags with null-tolerant Objects.equal.
   */
  @Override
  public boolean equals(Object that) {
    if (this == that) {
      return true;
    }
    if (!super.equals(that)) {
      return false;
    }
    if (!(that instanceof ShortcutInfo)) {
      return false;
    }
    ShortcutInfo thatShortcutInfo = (ShortcutInfo) that;
    return Objects.equal(thatShortcutInfo.title, this.title)
        && Objects.equal(thatShortcutInfo.intent, this.intent)
        && Objects.equal(thatShortcutInfo.icon, this.icon)
        && Objects.equal(thatShortcutInfo.iconResource, this.iconResource)
        && thatShortcutInfo.customIcon == this.customIcon
        && thatShortcutInfo.usingFallbackIcon == this.usingFallbackIcon;
  }

  /**
   * Unlike equals, compares only launch targets through Intent.filterEquals, which ignores extras
   * and flags.
   */
  public boolean equalsIntent(ShortcutInfo that) {
    if (that == null) {
      return false;
    } else if (this == that) {
      return true;
    } else {
      return equalsIntent(that.intent);
    }
  }

  /**
   * A null otherIntent never matches; this shortcut's own intent is passed as the argument to
   * filterEquals.
   */
  public boolean equalsIntent(Intent otherIntent) {
    if (otherIntent == null) {
      return false;
    } else {
      return otherIntent.filterEquals(intent);
    }
  }

  @Override
  public int hashCode() {
    // Hashes a subset of the fields equals compares, so equal objects still get equal hashes.
    return Objects.hashCode(super.hashCode(), title, intent, icon, customIcon, usingFallbackIcon);
  }

  /**
   * Exception thrown in the {@link ShortcutInfo.Builder} when a shortcut's title cannot be determined.
   */
  private static class InvalidTitleException extends Exception {}

  /**
   * Builds {@link ShortcutInfo} instances from XML attributes or database cursors.
   */
  public static class Builder {
    private static final int DEFAULT_SHORTCUTS_PAGE_OFFSET = 0;

    /**
     * Hook that buildFromCursor runs after reading the base columns and before validation. A title
     * or icon it sets is kept instead of being looked up again.
     */
    public interface Postprocessor {
      public void process(Cursor cursor, ShortcutInfo shortcutInfo);
    }

    private PackageManager mPackageManager;
    private Context mContext;
    private IconCache mIconCache;
    /**
     * mLabelCache is filled by setShortcutTitle so repeated components skip loading the label
     * again.
     */
    private LabelCache mLabelCache;
    /**
     * Bitmap used when no other icon can be found; items that get it have usingFallbackIcon set to
     * true.
     */
    private Bitmap mFallbackIcon;
    private InternalShortcutsBuilder mInternalShortcutsBuilder;
    private int mMaxXCount;
    private int mMaxYCount;
    private int mShortcutsPageOffset = DEFAULT_SHORTCUTS_PAGE_OFFSET;
    private Postprocessor mPostprocessor;

    /**
     * Dependencies are stored as given. buildFromCursor checks the ones it needs for null, and
     * buildFromXMLAttributes requires mInternalShortcutsBuilder.
     */
    public Builder(
        Context context,
        PackageManager packageManager,
        InternalShortcutsBuilder internalShortcutsBuilder,
        IconCache iconCache,
        LabelCache labelCache,
        Bitmap fallbackIcon,
        int maxXCount,
        int maxYCount) {
      mContext = context;
      mPackageManager = packageManager;
      mInternalShortcutsBuilder = internalShortcutsBuilder;
      mIconCache = iconCache;
      mLabelCache = labelCache;
      mFallbackIcon = fallbackIcon;
      mMaxXCount = maxXCount;
      mMaxYCount = maxYCount;
    }

    /**
     * Returns this so setters can be chained after the constructor.
     */
    public Builder setShortcutsPageOffset(int numPagesToOffset) {
      mShortcutsPageOffset = numPagesToOffset;
      return this;
    }

    public Builder setPostprocessor(Postprocessor postprocessor) {
      mPostprocessor = postprocessor;
      return this;
    }

    /**
     * Creates a {@link ShortcutInfo} from the {@link TypedArray} from an XML
     * file (which defines a default shortcuts configuration).
     *
     * @param attributes The shortcut attributes
     * @return The fully-formed {@link ShortcutInfo} or <code>null</code> if an error occurred and
     *         the favorite could not be built.
     */
    @Nullable
    public ShortcutInfo buildFromXMLAttributes(TypedArray attributes) {
      Preconditions.checkNotNull(attributes);
      Preconditions.checkNotNull(mInternalShortcutsBuilder);
      final String className = attributes.getString(R.styleable.shortcut_launchables_class_name);
      final String packageName = attributes.getString(R.styleable.shortcut_launchables_package_name);
      final String intentAction = attributes.getString(R.styleable.shortcut_launchables_intent_action);
      final String intentExtraData = attributes.getString(R.styleable.shortcut_launchables_intent_extra_data);
      final String intentCategory = attributes.getString(R.styleable.shortcut_launchables_intent_category);
      // The -1 defaults stand for attributes missing from the XML entry and are copied into the
      // shortcut unchanged.
      final int screen = attributes.getInt(R.styleable.shortcut_launchables_screen, -1);
      final int cellX = attributes.getInt(R.styleable.shortcut_launchables_x, -1);
      final int cellY = attributes.getInt(R.styleable.shortcut_launchables_y, -1);
      final int container = attributes.getInt(R.styleable.shortcut_launchables_container, -1);
      final boolean isInternal = attributes.getBoolean(R.styleable.shortcut_launchables_is_internal, false);

      // Every shortcut built from XML gets a MAIN/LAUNCHER intent that starts a new task,
      // resetting an existing one if needed; only its component differs by branch.
      final Intent intent = new Intent(Intent.ACTION_MAIN, null);
      intent.addCategory(Intent.CATEGORY_LAUNCHER);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
      final ShortcutInfo shortcutInfo;
      if (!isInternal) {
        ActivityInfo info;
        // Figure out what we're trying to look up and grab the corresponding activity info for it
        if (intentAction != null) {
          // We're not handling package name or class name
          Intent newIntent;
          if (intentCategory != null) {
            // With a category given, the query goes through a selector intent of that action and
            // category instead of a plain action intent.
            newIntent = Intent.makeMainSelectorActivity(intentAction, intentCategory);
          } else {
            newIntent = new Intent(intentAction);
          }
          if (intentExtraData != null) {
            newIntent.setData(Uri.parse(intentExtraData));
          }
          // MATCH_DEFAULT_ONLY keeps only activities that accept CATEGORY_DEFAULT; when several
          // match, the first is taken without asking the user, and none at all drops the favorite.
          List<ResolveInfo> apps = mPackageManager.queryIntentActivities(newIntent, PackageManager.MATCH_DEFAULT_ONLY);
          if (apps.size() == 0) {
            return null;
          }
          ResolveInfo resolveInfo = apps.get(0);
          info = resolveInfo.activityInfo;
          ComponentName cn = new ComponentName(info.packageName, info.name);
          intent.setComponent(cn);
        } else {
          // Handle package/class name
          ComponentName cn;
          try {
            cn = new ComponentName(packageName, className);
            info = mPackageManager.getActivityInfo(cn, 0);
          } catch (PackageManager.NameNotFoundException nnfe) {
            // If the given package name is not found, it is mapped to the package's canonical name
            // and the lookup is retried once; a second failure drops the favorite.
            String[] packages = mPackageManager.currentToCanonicalPackageNames(new String[] { packageName });
            cn = new ComponentName(packages[0], className);
            try {
              info = mPackageManager.getActivityInfo(cn, 0);
            } catch (PackageManager.NameNotFoundException nnfe2) {
              BLog.w(TAG, "Unable to add favorite: " + packageName + "/" + className, nnfe2);
              return null;
            }
          }
          intent.setComponent(cn);
        }

        shortcutInfo = new ShortcutInfo();
        // The title is the resolved activity's label, and the icon is its full-resolution drawable
        // scaled by Utilities.createIconBitmap.
        shortcutInfo.title = info.loadLabel(mPackageManager).toString();
        shortcutInfo.intent = intent;
        shortcutInfo.icon = Utilities.createIconBitmap(mIconCache.getFullResIcon(info), mContext);
      } else {
        // Internal shortcuts come from the injected builder, keyed on className; a null result is
        // passed on to the caller.
        shortcutInfo = mInternalShortcutsBuilder.buildShortcut(className);
      }

      // Position fields from XML overwrite whatever the builder set, including the -1 defaults.
      if (shortcutInfo != null) {
        shortcutInfo.screen = screen;
        shortcutInfo.cellX = cellX;
        shortcutInfo.cellY = cellY;
        shortcutInfo.container = container;
      }

      return shortcutInfo;
    }

    /**
     * Creates a {@link ShortcutInfo} from a {@link Cursor}.
     *
     * @param c the cursor of a shortcut
     * @return The fully-formed {@link ShortcutInfo} or <code>null</code> if an error occurred and
     *         the favorite could not be built.
     */
    @Nullable
    public ShortcutInfo buildFromCursor(Cursor c) {
      // Fails fast with NullPointerException if the cursor or any dependency used below is
      // missing.
      Preconditions.checkNotNull(c);
      Preconditions.checkNotNull(mFallbackIcon);
      Preconditions.checkNotNull(mIconCache);
      Preconditions.checkNotNull(mContext);
      Preconditions.checkNotNull(mLabelCache);
      Preconditions.checkNotNull(mPackageManager);

      // getColumnIndexOrThrow throws IllegalArgumentException for an absent column, so the cursor
      // must expose all twelve columns read here.
      final int idIndex = c.getColumnIndexOrThrow("_id");
      final int intentIndex = c.getColumnIndexOrThrow("intent");
      final int titleIndex = c.getColumnIndexOrThrow("title");
      final int iconTypeIndex = c.getColumnIndexOrThrow("iconType");
      final int iconIndex = c.getColumnIndexOrThrow("icon");
      final int iconPackageIndex = c.getColumnIndexOrThrow("iconPackage");
      final int iconResourceIndex = c.getColumnIndexOrThrow("iconResource");
      final int containerIndex = c.getColumnIndexOrThrow("container");
      final int screenIndex = c.getColumnIndexOrThrow("screen");
      final int cellXIndex = c.getColumnIndexOrThrow("cellX");
      final int cellYIndex = c.getColumnIndexOrThrow("cellY");
      final int itemTypeIndex = c.getColumnIndexOrThrow("itemType");

      ShortcutInfo info = new ShortcutInfo();
      String intentDescription = c.getString(intentIndex);
      info.intent = getIntent(intentDescription);
      info.id = c.getInt(idIndex);
      info.container = c.getInt(containerIndex);
      info.cellX = c.getInt(cellXIndex);
      info.cellY = c.getInt(cellYIndex);
      info.screen = c.getInt(screenIndex);
      // The row's itemType column is not copied: info.itemType is 1 before the postprocessor runs,
      // while setShortcutIcon reads the column itself.
      info.itemType = 1;

      if (mPostprocessor != null) {
        mPostprocessor.process(c, info);
      }

      // Rows whose intent fails to parse, belongs to a disabled or missing package, or resolves to
      // no permitted activity are dropped.
      if (info.intent == null || !isValidIntent(info.intent)) {
        return null;
      }

      // Screen -202 is always accepted; otherwise the screen must be non-negative or -201,
      // and the cell position must be non-negative.
      if (info.screen == -202 ||
          (info.screen >= 0 || info.screen == -201) && info.cellX >= 0 && info.cellY >= 0) {
        // Fill in a missing title and icon.
        if (info.title == null) {
          try {
            setShortcutTitle(info, info.intent, info.itemType, c, titleIndex);
          } catch (InvalidTitleException e) {
            BLog.e(TAG, "Could not get title for shortcut " + intentDescription);
            return null;
          }
        }

        if (info.icon == null) {
          // The icon path uses the stored itemType column, while the title path above used
          // info.itemType.
          final int itemType = c.getInt(itemTypeIndex);
          setShortcutIcon(
              info, info.intent, itemType, c, iconTypeIndex, iconPackageIndex, iconResourceIndex,
              iconIndex);
        }
      } else {
        return null;
      }

      return info;
    }

    /**
     * Parses a stored intent URI and returns null for a null description or a syntax error. If
     * parseUri yields null, the raw string becomes the data of an ACTION_VIEW intent. For example,
     * a stored intent with action MAIN and category LAUNCHER gets NEW_TASK and
     * RESET_TASK_IF_NEEDED added, while other intents keep their stored flags.
     */
    @Nullable
    private Intent getIntent(String intentDescription) {
      if (intentDescription == null) {
        return null;
      }
      Intent intent;
      try {
        intent = Intent.parseUri(intentDescription, 0);
      } catch (URISyntaxException e) {
        return null;
      }
      if (intent == null) {
        // try retrying without the Uri->Intent conversion, it's OK to have improper
        // intent for a ACTION_VIEW.
        try {
          intent = new Intent(Intent.ACTION_VIEW);
          intent.setData(Uri.parse(intentDescription));
        } catch (IllegalArgumentException e) {
          return null;
        }
      }

      // Launcher intents (MAIN action with LAUNCHER category) get the new-task flags.
      if (intent != null) {
        String action = intent.getAction();
        Set<String> categories = intent.getCategories();
        if (action != null &&
            categories != null &&
            action.equals(Intent.ACTION_MAIN) &&
            categories.contains(Intent.CATEGORY_LAUNCHER)) {
          intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
      }
      return intent;
    }

    /**
     * Accepts an intent only if its explicit component's package, when there is one, is installed
     * and enabled, and at least one activity resolves for it. Only the first match is checked: it
     * passes when it needs no permission or this app's package is not denied that permission.
     */
    private boolean isValidIntent(Intent shortcutIntent) {
      ComponentName name = shortcutIntent.getComponent();
      if (name != null) {
        PackageInfo pInfo;
        try {
          pInfo = mPackageManager.getPackageInfo(name.getPackageName(), 0);
          if (!pInfo.applicationInfo.enabled) {
            return false;
          }
        } catch (PackageManager.NameNotFoundException nnfe) {
          BLog.d(TAG, "getPackInfo failed for package " + name.getPackageName());
          return false;
        }
      }

      List<ResolveInfo> resolveInfos = mPackageManager.queryIntentActivities(shortcutIntent, 0);
      if (resolveInfos.isEmpty()) {
        return false;
      }
      ActivityInfo activityInfo = resolveInfos.get(0).activityInfo;
      // Check that this app holds the required permission to start the activity (if the activity
      // is guarded by a permission).
      if (activityInfo != null
          && (activityInfo.permission == null
              || mPackageManager.checkPermission(activityInfo.permission, mContext.getPackageName())
                  != PackageManager.PERMISSION_DENIED)) {
        return true;
      }
      BLog.d(TAG, "No activity or permission denied for intent, discarding: " + shortcutIntent);
      return false;
    }

    /**
     * For itemType 0 the title is tried in this order: the cached label of the resolved component,
     * the activity's freshly loaded label, the stored title column, then the intent's class name.
     * If all are null, InvalidTitleException makes buildFromCursor drop the row. Other item types
     * take the stored column as it is, even when null.
     */
    private void setShortcutTitle(
        ShortcutInfo itemInfo,
        Intent intent,
        int itemType,
        Cursor cursor,
        int titleIndex)
        throws InvalidTitleException {
      CharSequence title = null;
      if (itemType == 0) {
        final ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
        final ComponentName key = intent.getComponent();
        if (resolveInfo != null && key != null) {
          ComponentName component = getComponentNameFromResolveInfo(resolveInfo);
          if (mLabelCache.containsKey(component)) {
            title = mLabelCache.get(component);
          } else {
            // Loaded labels are cached per component, so later rows for the same activity skip
            // PackageManager.
            title = resolveInfo.activityInfo.loadLabel(mPackageManager);
            mLabelCache.put(component, title);
          }
        }
        if (title == null) {
          title = cursor.getString(titleIndex);
        }
        if (title == null && key != null) {
          title = key.getClassName();
        }
        if (title == null) {
          throw new InvalidTitleException();
        }
      } else {
        title = cursor.getString(titleIndex);
      }
      itemInfo.title = title;
    }

    /**
     * Picks the icon source from an icon type: itemType 0 uses type 2 when the intent names a
     * component and -1 otherwise, while other items use the stored iconType column. Branches fall
     * back step by step, ending with mFallbackIcon and usingFallbackIcon set, and customIcon is
     * true only for a decoded stored bitmap.
     */
    private void setShortcutIcon(
        ShortcutInfo itemInfo,
        Intent intent,
        int itemType,
        Cursor cursor,
        int iconTypeIndex,
        int iconPackageIndex,
        int iconResourceIndex,
        int iconIndex) {
      Bitmap icon = null;

      final int iconType;
      if (itemType == 0) {
        // Example: an itemType 0 row with a component goes to case 2; without one, -1 reaches the
        // default branch and gets the fallback icon.
        iconType = intent.getComponent() == null ? -1 : 2;
      } else {
        iconType = cursor.getInt(iconTypeIndex);
      }

      switch (iconType) {
        case 0:
          final String packageName = cursor.getString(iconPackageIndex);
          final String resourceName = cursor.getString(iconResourceIndex);

          itemInfo.customIcon = false;
          try {
            // A missing package throws NameNotFoundException, which is caught below and leaves
            // icon null for the blob fallback.
            final Resources resources = mPackageManager.getResourcesForApplication(packageName);
            if (resources != null) {
              // With null type and package, getIdentifier needs a fully qualified resource name
              // and returns 0 when none matches.
              final int id = resources.getIdentifier(resourceName, null, null);
              if (id != 0) {
                // Load the icon from the named resource.
                icon = Utilities.createIconBitmap(mIconCache.getFullResIcon(resources, id), mContext);
              }
            }
          } catch (Exception e) {
            // No details, just no icon.
          }
          // If we got null, fall back to the icon stored in the cursor.
          if (icon == null) {
            icon = getIconFromCursor(cursor, iconIndex, mContext);
          }
          // If we still couldn't find the icon, use the fallback icon.
          if (icon == null) {
            icon = mFallbackIcon;
            itemInfo.usingFallbackIcon = true;
          }
          break;

        case 1:
          icon = getIconFromCursor(cursor, iconIndex, mContext);
          // Use the fallback icon if the stored bitmap can't be decoded.
          if (icon == null) {
            icon = mFallbackIcon;
            itemInfo.customIcon = false;
            itemInfo.usingFallbackIcon = true;
          } else {
            itemInfo.customIcon = true;
          }
          break;

        case 2:
          // The icon comes from the activity that the intent's component resolves to.
          ComponentName componentName = intent.getComponent();
          if (componentName == null) {
            icon = mFallbackIcon;
            itemInfo.usingFallbackIcon = true;
          } else {
            final ResolveInfo resolveInfo = mPackageManager.resolveActivity(intent, 0);
            if (resolveInfo != null) {
              // An intent that resolves to no activity skips the icon cache and goes straight to
              // the stored blob.
              icon = mIconCache.getIcon(componentName, resolveInfo, mLabelCache);
            }
            if (icon == null) {
              icon = getIconFromCursor(cursor, iconIndex, mContext);
            }
            if (icon == null) {
              icon = mFallbackIcon;
              itemInfo.usingFallbackIcon = true;
            }
          }
          break;

        default:
          icon = mFallbackIcon;
          itemInfo.usingFallbackIcon = true;
          itemInfo.customIcon = false;
          break;
      }

      // setIcon only assigns the bitmap; the usingFallbackIcon flag set above is what tells
      // onAddToDatabase not to store a fallback icon.
      itemInfo.setIcon(icon);
    }
  }
}
