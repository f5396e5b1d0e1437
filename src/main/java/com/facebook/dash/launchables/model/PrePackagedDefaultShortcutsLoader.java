/*
 * Reads a packaged XML resource whose root element must be "shortcuts" and turns each "shortcut"
 * start tag found below that root into a ShortcutInfo, built by ShortcutInfo.Builder from the
 * element's styled attributes. load must run off the UI thread. It uses beginDocument to find the
 * root, then walks the root's contents and keeps every non-null result. A parse, I/O or runtime
 * failure is logged and ends parsing, so the caller gets whatever was built before it, possibly an
 * empty list.
 */
package com.facebook.dash.launchables.model;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Xml;

import com.facebook.R;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.debug.log.BLog;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class PrePackagedDefaultShortcutsLoader {
  private static final Class<?> TAG = PrePackagedDefaultShortcutsLoader.class;

  private static final String TAG_SHORTCUTS = "shortcuts";
  private static final String TAG_SHORTCUT = "shortcut";

  private final IconCache mIconCache;
  private final LabelCache mLabelCache;
  private final PackageManager mPackageManager;
  private final Context mContext;
  private final AndroidThreadUtil mAndroidThreadUtil;
  private final Bitmap mFallbackIcon;
  private final InternalShortcutsBuilder mInternalShortcutsBuilder;
  /**
   * Grid bounds passed unchanged to every builder; nothing here checks them.
   */
  private final int mMaxPositionX;
  private final int mMaxPositionY;

  public PrePackagedDefaultShortcutsLoader(
      Context context,
      PackageManager packageManager,
      IconCache iconCache,
      LabelCache labelCache,
      Bitmap fallbackIcon,
      int maxPositionX,
      int maxPositionY,
      InternalShortcutsBuilder internalShortcutsBuilder,
      AndroidThreadUtil androidThreadUtil) {

    mContext = Preconditions.checkNotNull(context);
    mPackageManager = Preconditions.checkNotNull(packageManager);
    mIconCache = Preconditions.checkNotNull(iconCache);
    mLabelCache = Preconditions.checkNotNull(labelCache);
    mFallbackIcon = Preconditions.checkNotNull(fallbackIcon);
    mMaxPositionX = maxPositionX;
    mMaxPositionY = maxPositionY;
    mInternalShortcutsBuilder = Preconditions.checkNotNull(internalShortcutsBuilder);
    mAndroidThreadUtil = Preconditions.checkNotNull(androidThreadUtil);
  }

  /**
   * Loads shortcuts from the given res/xml resource
   */
  List<ItemInfo> load(int loadShortcutsId) {
    // Resource parsing and building icons and labels happen below, so the thread is checked before
    // any of that work starts.
    mAndroidThreadUtil.assertOnNonUiThread();

    List<ItemInfo> loaded = Lists.newArrayList();
    XmlResourceParser parser = null;
    try {
      parser = mContext.getResources().getXml(loadShortcutsId);
      AttributeSet attrs = Xml.asAttributeSet(parser);
      beginDocument(parser, TAG_SHORTCUTS);

      // Depth of the root element, used to recognise its own closing tag.
      final int depth = parser.getDepth();

      int type;
      // Stops at the end tag whose depth equals the root's, which is the closing shortcuts tag, or
      // at end of document; end tags of nested elements are deeper and let the loop continue.
      while (((type = parser.next()) != XmlPullParser.END_TAG ||
          parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {

        if (type == XmlPullParser.START_TAG) {
          String name = parser.getName();

          if (TAG_SHORTCUT.equals(name)) {
            // attrs reflects the parser's current element, so this must be read while the parser
            // sits on this shortcut start tag.
            TypedArray a = mContext.obtainStyledAttributes(attrs,
                R.styleable.shortcut);
            ShortcutInfo info = (new ShortcutInfo.Builder(mContext,
                mPackageManager,
                mInternalShortcutsBuilder,
                mIconCache,
                mLabelCache,
                mFallbackIcon,
                mMaxPositionX,
                mMaxPositionY))
                .buildFromXMLAttributes(a);

            // The builder can return null; such shortcuts are dropped instead of being added.
            if (info != null) {
              loaded.add(info);
            }
          }
        }
      }
    } catch (XmlPullParserException e) {
      BLog.e(TAG, "Got exception parsing favorites.", e);
    } catch (IOException e) {
      BLog.e(TAG, "Got exception parsing favorites.", e);
    } catch (RuntimeException e) {
      // Also catches Resources.NotFoundException from getXml for a bad resource id.
      BLog.e(TAG, "Got exception parsing favorites.", e);
    } finally {
      // parser stays null when getXml itself failed.
      if (parser != null) {
        parser.close();
      }
    }

    return loaded;
  }

  /**
   * Skips to the first start tag and checks that its name is firstElementName. A missing or wrong
   * root throws, which load logs and answers with an empty list.
   */
  private void beginDocument(XmlPullParser parser, String firstElementName)
      throws XmlPullParserException, IOException {
    int type;
    while ((type = parser.next()) != XmlPullParser.START_TAG &&
        type != XmlPullParser.END_DOCUMENT) {
      ;
    }

    if (type != XmlPullParser.START_TAG) {
      throw new XmlPullParserException("No start tag found");
    }

    if (!parser.getName().equals(firstElementName)) {
      throw new XmlPullParserException("Unexpected start tag: found " + parser.getName() +
          ", expected " + firstElementName);
    }
  }
}
