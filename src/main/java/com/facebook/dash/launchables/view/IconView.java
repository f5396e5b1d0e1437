/*
 * Shows a launcher icon either as one app or shortcut image or as a folder built from a background
 * and up to four preview images, and animates between the two forms and during drag-over with two
 * springs. setImageBitmaps feeds both the single image and the four preview slots, and
 * setDisplayType picks which form is shown, either at once or by moving the springs' end values.
 * The drag-over spring scales the folder background, fades the label and pushes the previews
 * apart, while the transition spring shrinks and moves the single image onto the first preview
 * slot. One static field holds the selected icon across all instances, and onFinishInflate must
 * run before most methods because it looks up the child views and builds the springs.
 */
package com.facebook.dash.launchables.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.R;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.inject.FbInjector;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringConfig;
import com.facebook.springs.SpringListener;
import com.facebook.springs.SpringSystem;
import com.facebook.springs.SpringUtil;
import com.facebook.widget.CustomRelativeLayout;
import com.nineoldandroids.view.ViewHelper;

/**
 * Represents an icon for an application, shortcut, or folder. The view switches
 * its appearance based on the {@link DisplayType}. Use
 * {@link #setDisplayType(IconView.DisplayType, boolean)} to toggle between them.
 */
public class IconView extends CustomRelativeLayout {

  /**
   * End value of the drag-over spring while an accepted item hovers; onSpringUpdate fades the
   * label linearly from full at scale 1 to none at this scale.
   */
  private static final float FOLDER_DRAG_OVER_SCALE = 1.5f;
  /**
   * SRC_ATOP draws the translucent black only over the image's opaque pixels, so the selected icon
   * darkens without filling its transparent corners.
   */
  private static final ColorFilter SELECTED_STATE_COLOR_FILTER;
  private static final int SELECTED_STATE_COLOR = 0x77000000;
  /**
   * The selected IconView across all instances, or null; setSelected and clearAllSelected keep it
   * in step so at most one icon holds the filter.
   */
  private static IconView sSelectedIconView;
  /**
   * When false, setSelected returns before changing anything, including the framework selected
   * state.
   */
  private static boolean sIsSelectionEnabled = true;
  /**
   * Higher tension and lower friction than the type transition spring, so hover feedback moves
   * faster and overshoots more.
   */
  private static final SpringConfig FOLDER_DRAG_OVER_SPRING_CONFIG =
      SpringConfig.fromQcTensionAndFriction(80.0, 7.0);
  private static final SpringConfig TYPE_TRANSITION_SPRING_CONFIG =
      SpringConfig.fromQcTensionAndFriction(40.0, 8.0);

  static {
    SELECTED_STATE_COLOR_FILTER =
        new PorterDuffColorFilter(SELECTED_STATE_COLOR, PorterDuff.Mode.SRC_ATOP);
  }

  /**
   * Scratch array reused by getFolderIconBoundsInWindow so no array is allocated per call.
   */
  private final int[] mTempXY = new int[2];

  public enum DisplayType {
    APP_OR_SHORTCUT, FOLDER
  }
  private final int mAppIconSize;
  private final int mFolderIconSize;
  private final TextShadow mTextShadow;
  private DisplayType mDisplayType = DisplayType.APP_OR_SHORTCUT;
  /**
   * True from an accepted onDragEnter until onDragExit; the drag-over listener only reveals the
   * folder icon while this is set.
   */
  private boolean mIsBeingDraggedOver;
  /**
   * Last array given to setImageBitmaps, null before that; both spring listeners and
   * getDropLocation read it without a null check, so images must be set before those run.
   */
  private Bitmap[] mImageBitmaps;
  /**
   * Snapshot of the folder icon drawn on selection; reused on later selections and recycled when
   * the view returns to app display.
   */
  private Bitmap mFolderIconBitmapCache;
  /**
   * Scales the folder background: 1 at folder rest, 0 in app display, FOLDER_DRAG_OVER_SCALE while
   * an item hovers.
   */
  private Spring mFolderDragOverSpring;
  /**
   * Morphs the app image: 1 is full size in place, 0 is shrunk onto the first folder preview slot.
   */
  private Spring mDisplayTypeTransitionSpring;
  private SpringSystem mSpringSystem;
  private SpringListener mFolderDragOverSpringListener;
  private SpringListener mDisplayTypeTransitionSpringListener;
  private View mFolderBackground;
  private ImageView mImageIcon;
  private View mFolderIcon;
  private View mFolderPreview;
  private ImageView mFolderImageIcon;
  /**
   * Four slots filled in order from the bitmaps array; the code indexes 0 to 3 directly.
   */
  private ImageView[] mFolderPreviewIcons;
  private TextView mTextView;

  /**
   * Construct instance from code.
   * @param context the Context
   */
  public IconView(Context context) {
    this(context, null);
  }

  /**
   * Construct instance from layout xml.
   * @param context the Context
   * @param attributeSet the AttributeSet
   */
  public IconView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);

    Resources res = getResources();
    mAppIconSize = res.getDimensionPixelSize(R.dimen.app_icon_size);
    mFolderIconSize = res.getDimensionPixelSize(R.dimen.folder_icon_size);

    // The spring system, drag-over listener and spring made here are replaced in onFinishInflate,
    // which runs before onAttachedToWindow attaches the listeners.
    FbInjector injector = getInjector();
    mSpringSystem = injector.getInstance(SpringSystem.class);
    mFolderDragOverSpringListener = new FolderDragOverSpringListener();
    mFolderDragOverSpring =
        mSpringSystem.createSpring().setSpringConfig(FOLDER_DRAG_OVER_SPRING_CONFIG)
            .setCurrentValue(1).setEndValue(1);
    // Read once so setShowShadow can restore the shadow after the drag-over listener turns it off.
    mTextShadow = new TextShadow(
        res.getDimensionPixelSize(R.dimen.white_text_shadow_radius),
        res.getDimensionPixelSize(R.dimen.white_text_shadow_dx),
        res.getDimensionPixelSize(R.dimen.white_text_shadow_dy),
        res.getColor(R.color.white_text_shadow_color));
  }

  /**
   * Since super is not called, this view's own onTouchEvent never runs either, and false tells the
   * parent the event was not consumed.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Touch events are never dispatched to children.
    return false;
  }

  @Override
  protected void onFinishInflate() {
    mFolderIcon = findViewById(R.id.folder_icon);
    mFolderBackground = getView(R.id.folder_background);
    mFolderImageIcon = (ImageView) findViewById(R.id.folder_image_icon);
    mFolderPreview = findViewById(R.id.folder_preview);

    // Every layout using this view must provide all four preview ids, or the listeners and
    // setImageBitmaps will hit a null slot.
    mFolderPreviewIcons = new ImageView[4];
    mFolderPreviewIcons[0] = (ImageView) findViewById(R.id.folder_preview_icon1);
    mFolderPreviewIcons[1] = (ImageView) findViewById(R.id.folder_preview_icon2);
    mFolderPreviewIcons[2] = (ImageView) findViewById(R.id.folder_preview_icon3);
    mFolderPreviewIcons[3] = (ImageView) findViewById(R.id.folder_preview_icon4);

    mImageIcon = (ImageView) findViewById(R.id.image_icon);
    mTextView = (TextView) findViewById(R.id.text_view);

    mSpringSystem = getInjector().getInstance(SpringSystem.class);
    mFolderDragOverSpringListener = new FolderDragOverSpringListener();
    mFolderDragOverSpring =
        mSpringSystem.createSpring().setSpringConfig(FOLDER_DRAG_OVER_SPRING_CONFIG)
            .setCurrentValue(1).setEndValue(1);
    mDisplayTypeTransitionSpringListener = new DisplayTypeTransitionSpringListener();
    // setDisplayType uses this spring, so it must not be called before inflation completes.
    mDisplayTypeTransitionSpring =
        mSpringSystem.createSpring().setSpringConfig(TYPE_TRANSITION_SPRING_CONFIG)
            .setCurrentValue(1).setEndValue(1);
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    // Listeners are attached only while in a window, so spring motion never updates views of a
    // detached icon.
    mFolderDragOverSpring.addListener(mFolderDragOverSpringListener);
    mDisplayTypeTransitionSpring.addListener(mDisplayTypeTransitionSpringListener);
  }

  @Override
  protected void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    // Mirrors onAttachedToWindow so repeated attach and detach cycles never stack duplicate
    // listeners.
    mFolderDragOverSpring.removeListener(mFolderDragOverSpringListener);
    mDisplayTypeTransitionSpring.removeListener(mDisplayTypeTransitionSpringListener);
  }

  public CharSequence getText() {
    return mTextView.getText();
  }

  public void setText(CharSequence text) {
    mTextView.setText(text);
  }

  public void setTextColor(int color) {
    mTextView.setTextColor(color);
  }

  public void setTextVisibility(int textVisibility) {
    mTextView.setVisibility(textVisibility);
    // Both icon containers are moved so a hidden label leaves no empty space below the image.
    updateLayoutParams(mImageIcon, textVisibility);
    updateLayoutParams(mFolderIcon, textVisibility);
  }

  /**
   * With the label GONE the icon is centered vertically, otherwise pinned to the top; setting the
   * opposite rule to 0 clears it so the two never both apply. The cast requires the child's parent
   * to be a RelativeLayout.
   */
  private static void updateLayoutParams(View view, int textVisibility) {
    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
    if (textVisibility == GONE) {
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
    } else {
      layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, 0);
      layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
    }

    // Setting the params again makes the view request a new layout with the changed rules.
    view.setLayoutParams(layoutParams);
  }

  public void setMaxLines(int maxLines) {
    mTextView.setMaxLines(maxLines);
  }

  public void setShowShadow(boolean showShadow) {
    if (showShadow) {
      mTextView.setShadowLayer(
          mTextShadow.radius, mTextShadow.dx, mTextShadow.dy, mTextShadow.color);
    } else {
      // A zero radius removes the shadow entirely.
      mTextView.setShadowLayer(0.0f, 0.0f, 0.0f, 0);
    }
  }

  public int getImageBitmapCount() {
    return mImageBitmaps == null ? 0 : mImageBitmaps.length;
  }

  /**
   * Sets the image for an app or shortcut.
   * @see #setImageBitmaps(android.graphics.Bitmap...)
   */
  public void setImageBitmap(Bitmap bitmap) {
    setImageBitmaps(bitmap);
  }

  /**
   * Sets the image(s) for this icon view. These can be combined into a preview for Folders.
   * @param bitmaps one for items without previews, one or more for folders.
   */
  public void setImageBitmaps(Bitmap... bitmaps) {
    // The array is kept as passed; bitmaps[0] means an empty call throws
    // ArrayIndexOutOfBoundsException.
    mImageBitmaps = bitmaps;
    mImageIcon.setImageBitmap(bitmaps[0]);
    // Slots past the bitmap count are cleared, and bitmaps past four are not shown: two bitmaps
    // fill slots 0 and 1 and clear slots 2 and 3.
    for (int i = 0; i < mFolderPreviewIcons.length; i++) {
      Bitmap bitmap = i < bitmaps.length ? bitmaps[i] : null;
      mFolderPreviewIcons[i].setImageBitmap(bitmap);
    }
  }

  public void setDisplayType(DisplayType displayType, boolean animate) {
    mDisplayType = displayType;

    switch(mDisplayType) {
      case FOLDER:
        // Only a shown view animates; otherwise both springs snap to rest at their targets and the
        // two images' visibility is set directly, since no animation will run.
        if (animate && isShown()) {
          mDisplayTypeTransitionSpring.setEndValue(0);
          mFolderDragOverSpring.setEndValue(1);
        } else {
          mDisplayTypeTransitionSpring.setCurrentValue(0).setAtRest();
          mFolderDragOverSpring.setCurrentValue(1).setAtRest();
          mImageIcon.setVisibility(View.GONE);
          mFolderIcon.setVisibility(View.VISIBLE);
        }
        break;

      case APP_OR_SHORTCUT:
        // Leaving folder display drops the selection snapshot: the live preview is shown again and
        // the bitmap is recycled, so renderBitmap allocates a new one next time.
        if (mFolderIconBitmapCache != null) {
          mFolderImageIcon.setImageBitmap(null);
          mFolderImageIcon.setVisibility(View.INVISIBLE);
          mFolderPreview.setVisibility(View.VISIBLE);
          mFolderIconBitmapCache.recycle();
          mFolderIconBitmapCache = null;
        }

        if (animate && isShown()) {
          mDisplayTypeTransitionSpring.setEndValue(1);
          // Sending the drag-over spring to 0 shrinks the folder background away.
          mFolderDragOverSpring.setEndValue(0);
        } else {
          mDisplayTypeTransitionSpring.setCurrentValue(1).setAtRest();
          mFolderDragOverSpring.setCurrentValue(0).setAtRest();
          mImageIcon.setVisibility(View.VISIBLE);
          mFolderIcon.setVisibility(View.GONE);
        }
        break;
    }
  }

  @Override
  public void setSelected(boolean selected) {
    if (!sIsSelectionEnabled) {
      return;
    }
    super.setSelected(selected);

    if (selected) {
      // Bail if we had selected the same view before.
      if (sSelectedIconView == this) {
        return;
      }

      // When selecting another, make sure we clear the old selection.
      clearAllSelected();
    }

    ImageView imageView = mDisplayType == DisplayType.FOLDER
        ? mFolderImageIcon
        : mImageIcon;

    // A folder is darkened through a snapshot of the whole folder icon shown in place of the live
    // preview, because the color filter only acts on a single ImageView.
    if (mDisplayType == DisplayType.FOLDER) {
      if (selected) {
        // The cached bitmap keeps the size of the first render; renderBitmap clears it before
        // drawing again.
        mFolderIconBitmapCache = renderBitmap(mFolderIcon, mFolderIconBitmapCache);
        mFolderImageIcon.setImageBitmap(mFolderIconBitmapCache);
        mFolderImageIcon.setVisibility(View.VISIBLE);
        mFolderPreview.setVisibility(View.INVISIBLE);
      } else {
        mFolderImageIcon.setVisibility(View.INVISIBLE);
        mFolderPreview.setVisibility(View.VISIBLE);
      }
    }

    imageView.setColorFilter(selected ? SELECTED_STATE_COLOR_FILTER : null);
    // Deselecting any icon resets the shared field to null.
    sSelectedIconView = selected ? this : null;
    invalidate();
  }

  public static void setIsSelectionEnabled(boolean isEnabled) {
    sIsSelectionEnabled = isEnabled;
  }

  /**
   * Fills the given array with the icon width at [0] and height at [1].
   * @param size an int[] to fill with the width & height of the icon
   */
  public void getIconSize(int[] size) {
    // Measured sizes are zero until a measure pass has run; size must have at least two elements.
    switch (mDisplayType) {
      case APP_OR_SHORTCUT:
        size[0] = mImageIcon.getMeasuredWidth();
        size[1] = mImageIcon.getMeasuredHeight();
        break;

      case FOLDER:
        size[0] = mFolderIcon.getMeasuredWidth();
        size[1] = mFolderIcon.getMeasuredHeight();
        break;

      default:
        break;
    }
  }

  /**
   * Uses window coordinates plus laid-out size: an icon at (40, 100) sized 96 by 96 gives Rect(40,
   * 100, 136, 196).
   */
  public void getFolderIconBoundsInWindow(Rect outRect) {
    mFolderIcon.getLocationInWindow(mTempXY);
    outRect.left = mTempXY[0];
    outRect.top = mTempXY[1];
    outRect.right = outRect.left + mFolderIcon.getWidth();
    outRect.bottom = outRect.top + mFolderIcon.getHeight();
  }

  /**
   * Allocates an ARGB_8888 bitmap sized to the view only when b is null, so the view must already
   * be laid out with nonzero size; otherwise b is reused.
   */
  private Bitmap renderBitmap(View view, Bitmap b) {
    if (b == null) {
      b = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
    }

    Canvas c = new Canvas(b);
    // Clearing to transparent first keeps pixels of an earlier render from showing through.
    c.drawColor(0, PorterDuff.Mode.CLEAR);
    view.draw(c);
    return b;
  }

  /**
   * setSelected(false) resets the shared field, but does nothing while selection is disabled,
   * leaving the old selection in place.
   */
  public static void clearAllSelected() {
    if (sSelectedIconView != null) {
      sSelectedIconView.setSelected(false);
    }
  }

  private boolean acceptItem(ItemInfo dragInfo) {
    Object thisInfo = getTag();
    int dragType = dragInfo.itemType;

    // Only apps (0) and shortcuts (1) can be dropped onto an icon.
    boolean accept = dragType == 0
        || dragType == 1;
    // A non-folder target accepts any such item; a folder target accepts only while not full. The
    // tag must hold this icon's model object.
    if (accept) {
      accept = thisInfo instanceof FolderInfo == false
          || !((FolderInfo)thisInfo).isFull();
    }
    return accept;
  }

  /**
   * Called when a dragged item enters this icon.
   * @param dragInfo the ItemInfo of the icon being dragged
   */
  public void onDragEnter(Object dragInfo) {
    if (acceptItem((ItemInfo) dragInfo)) {
      mIsBeingDraggedOver = true;
      mFolderDragOverSpring.setEndValue(FOLDER_DRAG_OVER_SCALE);
    }
  }

  public void onDragOver(Object dragInfo) {
  }

  /**
   * Called when a dragged item leaves this icon.
   * @param dragInfo the ItemInfo of the icon being dragged
   */
  public void onDragExit(Object dragInfo) {
    // Returns the spring to the rest value of the current form, even when the enter was rejected.
    int restValue = mDisplayType == DisplayType.FOLDER ? 1 : 0;
    mIsBeingDraggedOver = false;
    mFolderDragOverSpring.setEndValue(restValue);
  }

  /**
   * @param dragInfo the ItemInfo of the icon being dragged
   * @return whether the icon accepts the drop of this kind of item
   */
  public boolean acceptDrop(Object dragInfo) {
    ItemInfo item = (ItemInfo) dragInfo;
    return acceptItem(item);
  }

  /**
   * Adds to the caller's outLoc and returns the scale for the dropped item; a drop on itself or on
   * an app target leaves outLoc as is and returns 1. Example: app 96, folder 80, slot at left 10
   * top 10 size 40: delta 8, x += 10+20+8-48 = -10, y += 10+40-96 = -46, scale 40/96 ≈ 0.42.
   */
  public float getDropLocation(View dragView, int[] outLoc) {
    float scale = 1.0f;

    if (dragView != this) {
      switch (mDisplayType) {
        case FOLDER:
          // Targets the preview slot of the last current bitmap.
          int index = mImageBitmaps.length - 1;
          if (mImageBitmaps.length <= mFolderPreviewIcons.length) {
            View fi = mFolderPreviewIcons[index];
            int delta = (mAppIconSize - mFolderIconSize) / 2;
            outLoc[0] += fi.getLeft() + fi.getMeasuredWidth() / 2 + delta - mAppIconSize / 2;
            outLoc[1] += fi.getTop() + fi.getMeasuredHeight() - mAppIconSize;
            scale = (float) fi.getMeasuredWidth() / mAppIconSize;
          } else {
            // With more bitmaps than slots, the item is lifted half an icon and scaled to zero.
            outLoc[1] += -mAppIconSize / 2;
            scale = 0.0f;
          }
          break;
        default:
          break;
      }
    }
    return scale;
  }

  private static class TextShadow {
    public final float radius;
    public final float dx;
    public final float dy;
    public final int color;

    private TextShadow(float radius, float dx, float dy, int color) {
      this.radius = radius;
      this.dx = dx;
      this.dy = dy;
      this.color = color;
    }
  }

  private class FolderDragOverSpringListener extends SimpleSpringListener {

    /**
     * Distance each preview icon moves outward at full drag-over.
     */
    private final int mIconOffsetPx;

    FolderDragOverSpringListener() {
      mIconOffsetPx = getResources().getDimensionPixelSize(R.dimen.folder_icon_offset);
    }

    @Override
    public void onSpringActivate(Spring spring) {
      // The folder icon is revealed only for hover; the previews are hidden when there is at most
      // one bitmap.
      if (mIsBeingDraggedOver) {
        ViewHelper.setVisibility(mFolderIcon, View.VISIBLE);
      }
      if (mImageBitmaps.length <= 1) {
        setPreviewIconsVisibility(View.INVISIBLE);
      } else {
        setPreviewIconsVisibility(View.VISIBLE);
      }
    }

    private void setPreviewIconsVisibility(int visibility) {
      for (View iv : mFolderPreviewIcons) {
        ViewHelper.setVisibility(iv, visibility);
      }
    }

    @Override
    public void onSpringUpdate(Spring spring) {
      float scaleRatio = (float) spring.getCurrentValue();
      ViewHelper.setScaleX(mFolderBackground, scaleRatio);
      ViewHelper.setScaleY(mFolderBackground, scaleRatio);

      // Below 1 the label stays opaque with its shadow. From 1 up it fades: at 1.25, alpha =
      // (1.5-1.25)/0.5 = 0.5 and each preview moves half the offset; overshoot past 1.5 clamps
      // alpha to 0.
      if (scaleRatio < 1.0f) {
        setShowShadow(true);
        ViewHelper.setAlpha(mTextView, 1.0f);
      } else {
        float alpha = (FOLDER_DRAG_OVER_SCALE - scaleRatio) / (FOLDER_DRAG_OVER_SCALE - 1.0f);
        alpha = (float) SpringUtil.clamp(alpha, 0f, 1f);
        ViewHelper.setAlpha(mTextView, alpha);
        setShowShadow(false);

        // Sign pattern sends slots 0 to 3 up-left, up-right, down-left and down-right.
        ViewHelper.setTranslationX(
            mFolderPreviewIcons[0], (1.0f - alpha) * -mIconOffsetPx);
        ViewHelper.setTranslationY(
            mFolderPreviewIcons[0], (1.0f - alpha) * -mIconOffsetPx);

        ViewHelper.setTranslationX(
            mFolderPreviewIcons[1], (1.0f - alpha) * mIconOffsetPx);
        ViewHelper.setTranslationY(
            mFolderPreviewIcons[1], (1.0f - alpha) * -mIconOffsetPx);

        ViewHelper.setTranslationX(
            mFolderPreviewIcons[2], (1.0f - alpha) * -mIconOffsetPx);
        ViewHelper.setTranslationY(
            mFolderPreviewIcons[2], (1.0f - alpha) * mIconOffsetPx);

        ViewHelper.setTranslationX(
            mFolderPreviewIcons[3], (1.0f - alpha) * mIconOffsetPx);
        ViewHelper.setTranslationY(
            mFolderPreviewIcons[3], (1.0f - alpha) * mIconOffsetPx);
      }
    }
  }

  private class DisplayTypeTransitionSpringListener extends SimpleSpringListener {

    /**
     * Reused output of measureOffset, filled again on every update.
     */
    private int[] mOffset = new int[2];

    @Override
    public void onSpringActivate(Spring spring) {
      // Both forms are made visible at the start of any move so the morph can be seen.
      ViewHelper.setVisibility(mFolderIcon, View.VISIBLE);
      ViewHelper.setVisibility(mImageIcon, View.VISIBLE);
    }

    /**
     * Returns the larger of the slot-to-image width and height ratios, or 0 for an unmeasured
     * image; a 40 px slot and a 96 px image give about 0.42.
     */
    private float measureScale() {
      View v1 = mFolderPreviewIcons[0];
      float scaleX = 0;
      float scaleY = 0;
      if (mImageIcon.getMeasuredWidth() > 0) {
        scaleX = (float) v1.getMeasuredWidth() / mImageIcon.getMeasuredWidth();
      }
      if (mImageIcon.getMeasuredHeight() > 0) {
        scaleY = (float) v1.getMeasuredHeight() / mImageIcon.getMeasuredHeight();
      }
      return Math.max(scaleX, scaleY);
    }

    /**
     * Sums the slot's left and top with its ancestors' up to this view, then subtracts half the
     * scaled padding around the first bitmap: slot x 30, view 100, bitmap 96, scale 0.4 gives 30 -
     * 4*0.4/2 = 29.2, truncated to 29.
     */
    private void measureOffset(int[] offsetOut, float scale) {
      View v1 = mFolderPreviewIcons[0];
      ViewParent parent = v1.getParent();
      int offsetX = v1.getLeft();
      int offsetY = v1.getTop();
      while (parent instanceof View && parent != IconView.this) {
        View p = (View) parent;
        offsetX += p.getLeft();
        offsetY += p.getTop();
        parent = p.getParent();
      }
      offsetOut[0] =
          (int) (offsetX - (mImageIcon.getWidth() - mImageBitmaps[0].getWidth()) * scale / 2.0);
      offsetOut[1] =
          (int) (offsetY - (mImageIcon.getHeight() - mImageBitmaps[0].getHeight()) * scale / 2.0);
    }

    @Override
    public void onSpringUpdate(Spring spring) {
      // Recomputed each frame, so a layout change mid-animation is followed.
      float scale = measureScale();
      measureOffset(mOffset, scale);

      final float p = (float) spring.getCurrentValue();
      // p = 1 gives scale 1 and no shift; p = 0 gives the measured scale and the full offset; with
      // scale 0.4, p = 0.5 gives 0.7 and half the offset.
      float scaleX = (float) SpringUtil.mapValueFromRangeToRange(p, 0, 1, scale, 1);
      float scaleY = (float) SpringUtil.mapValueFromRangeToRange(p, 0, 1, scale, 1);
      // A top-left pivot keeps the image's corner fixed while scaling, matching the corner-based
      // offset.
      ViewHelper.setPivotX(mImageIcon, 0f);
      ViewHelper.setPivotY(mImageIcon, 0f);
      ViewHelper.setScaleX(mImageIcon, scaleX);
      ViewHelper.setScaleY(mImageIcon, scaleY);
      ViewHelper.setTranslationX(mImageIcon, (1 - p) * mOffset[0]);
      ViewHelper.setTranslationY(mImageIcon, (1 - p) * mOffset[1]);
    }
  }
}
