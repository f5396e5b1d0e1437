package com.facebook.dash.launchables.fragment;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.R;
import com.facebook.dash.common.ui.custompageindicator.CustomPageIndicator;
import com.facebook.dash.common.ui.custompageindicator.CustomPageIndicatorUnit;
import com.facebook.dash.launchables.view.DockActionButton;
import com.facebook.dash.launchables.view.DockBar;
import com.facebook.dash.launchables.view.DragController;
import com.facebook.dash.launchables.view.DragScroller;
import com.facebook.dash.launchables.view.DragSource;
import com.facebook.dash.launchables.view.DragView;
import com.facebook.dash.launchables.view.DropTarget;
import com.facebook.dash.launchables.view.IconView;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.nineoldandroids.view.ViewHelper;
import java.util.List;

// Pager view that hosts the launcher pages, drag handling, the dock and the page indicator.
public class LaunchablesPager extends ViewPager implements
    DragSource, DragScroller, DragController.DragListener, DropTarget {
  /**
   * The position of the page that is currently most visible to the user.
   * This may be either the page the user has navigated to if they are
   * not scrolling, or the page they are scrolling to or away from.
   */
  private int mPosition;
  /**
   * The page indicator.
   */
  private CustomPageIndicator mPagesIndicator;
  /**
   * List of {@link Page} that are attached to the pager.
   */
  private List<Page> mPages;

  /**
   * Page margins for the normal and spring-loaded states.
   */
  private int mNormalPageMargin;
  private int mScaleSpringLoadedPageMargin;
  /**
   * Used when transitioning to scale spring loaded and back.
   */
  private final Spring mScaleSpring;
  private DockBar mDockBar;
  private LaunchablesDock mDock;
  private int mPositionOffsetPixels;
  private int mScrollState = SCROLL_STATE_IDLE;
  private PagerState mState = PagerState.NORMAL;

  private boolean mIsDraggingPage = false;

  /**
   * Used to track whether the scale spring animation is running
   */
  private boolean mIsScaleAnimating = false;

  /**
   * Paint used to draw the Outline while dragging a page
   */
  private final Paint mPageDragOutlinePaint;
  private LaunchablesPageDragOutlineView mPageDragOutlineView;

  private class LaunchablesScaleSpringListener extends SimpleSpringListener {

    @Override
    public void onSpringAtRest(Spring spring) {
      if (spring == mScaleSpring) {
        mIsScaleAnimating = false;
        // Re-applies the current state, with false, once the spring settles.
        setPagerState(mState, false);
      }
    }

    @Override
    public void onSpringUpdate(Spring spring) {
      if (spring == mScaleSpring) {
        // Peak page background alpha: NORMAL fades it from 0.2 to 0, MANAGE_PAGES raises it from 0
        // to 0.2.
        final float REPLACE_WITH_LERP_VALUE = 0.2f;
        float currentValue = (float) spring.getCurrentValue();
        float reverseValue = 1.0f - currentValue;
        int marginValue, newPageMargin, pageTransY;
        float scaleValue, newAlphaValue;
        float startScale, endScale;
        // Start and end values swap with the target state, so the spring always runs from 0 to 1
        // while the pages move either way between scale 1 and 0.5.
        switch (mState) {
          case NORMAL:
            startScale = 0.5f;
            endScale = 1f;
            marginValue = mScaleSpringLoadedPageMargin;
            newPageMargin = mNormalPageMargin;
            // Dock offset goes from its full height at value 0 to 0 at value 1, sliding the dock
            // back into place.
            pageTransY = (int) (mDock.getHeight() * reverseValue);
            newAlphaValue = REPLACE_WITH_LERP_VALUE * reverseValue;
            break;
          case MANAGE_PAGES:
            startScale = 1f;
            endScale = 0.5f;
            marginValue = mNormalPageMargin;
            newPageMargin = mScaleSpringLoadedPageMargin;
            // Offset grows to the full dock height at value 1, pushing the dock out of view.
            pageTransY = (int) (mDock.getHeight() * currentValue);
            newAlphaValue = REPLACE_WITH_LERP_VALUE * currentValue;
            break;
          default:
            // HIDDEN has no scale transition, so the scale spring must not be moving while the
            // pager is HIDDEN.
            throw new RuntimeException("Invalid Pager State: " + mState);
        }

        // Blends the two margins by spring progress; scale is blended the same way. In NORMAL at
        // value 0.25 the margin is 0.25 * normal + 0.75 * spring-loaded, and the scale is 0.25 * 1
        // + 0.75 * 0.5 = 0.625.
        newPageMargin = (int) ((currentValue * newPageMargin) + (reverseValue * marginValue));
        scaleValue = (currentValue * endScale) + (reverseValue * startScale);
        scalePages(scaleValue);
        setPageMargin(newPageMargin);
        setPageBackgroundAlpha(newAlphaValue);
        setDockContainerTranslationY(pageTransY);
      }
    }

    @Override
    public void onSpringActivate(Spring spring) {
      if (spring == mScaleSpring) {
        mIsScaleAnimating = true;
      }
    }
  }

  public enum PagerState {
    NORMAL,
    /** Pager was in or is becoming spring-loaded */
    MANAGE_PAGES,
    HIDDEN
  }

  private class DockBarSpringListener extends SimpleSpringListener {
    @Override
    public void onSpringUpdate(Spring spring) {
      float value = (float) spring.getCurrentValue();
      // Maps progress 0..1 to an offset of -height..0. With a dock height of 200, value 0.5 gives
      // -100.
      int transY = (int) (value * mDock.getHeight()) - mDock.getHeight();
      setDockBarTranslationY(transY);
    }

    @Override
    public void onSpringAtRest(Spring spring) {
      // Only exact rest values of 0 or 1 are handled; a spring resting anywhere else leaves the
      // bar where the last update put it.
      if (spring.getCurrentValue() == 0d) {
        setDockBarTranslationY(-mDock.getHeight());
      } else if (spring.getCurrentValue() == 1d) {
        setDockBarTranslationY(0);
        mDockBar.setDockAction(DockActionButton.DockAction.APP_DRAWER);
      }
    }
  }

  private class AppsPagerAdapter extends PagerAdapter {
    @Override
    public int getCount() {
      return mPages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
      // instantiateItem returns the page view itself as the key object.
      return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
      Page page = mPages.get(position);

      final View pageView;
      if (page.isBeingDragged()) {
        // A View can have only one parent and addView throws if it already has one, so the outline
        // is detached before reuse; removeView does nothing if it is not a child.
        container.removeView(mPageDragOutlineView);
        pageView = mPageDragOutlineView;

      } else {
        pageView = page.getPageView();

      }
      container.addView(pageView);
      return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
      container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
      final int idx = mPages.indexOf(object);
      if (idx < 0) {
        return POSITION_NONE;
      } else {
        return idx;
      }
    }

    @Override
    public void notifyDataSetChanged() {
      super.notifyDataSetChanged();
      // The indicator may not be attached yet; the adapter still updates without it.
      if (mPagesIndicator != null) {
        ImmutableList.Builder<CustomPageIndicatorUnit> builder = ImmutableList.builder();
        int numPages = mPages.size();

        // With no pages the indicator keeps its previous units. Otherwise the first page always
        // gets the home unit and the rest get plain shortcut units.
        if (numPages > 0) {
          builder.add(LaunchablesCustomPageIndicatorUnit.create(getContext(), LaunchablesCustomPageIndicatorUnit.LaunchablesPageType.HOME_SHORTCUT_PAGE));

          for (int i = 1; i < numPages; i++) {
            builder.add(LaunchablesCustomPageIndicatorUnit.create(getContext(), LaunchablesCustomPageIndicatorUnit.LaunchablesPageType.SHORTCUT_PAGE));
          }

          mPagesIndicator.setup(builder.build());
        }
      }
    }
  }

  private class OnPageChangeListeners implements OnPageChangeListener {
    /**
     * Track listeners added to a pager.
     */
    private List<OnPageChangeListener> mList = Lists.newLinkedList();
    /**
     * -1 means no position recorded or pending.
     */
    private int mLastPosition = -1;
    private int mNextPosition = -1;

    public OnPageChangeListeners() {}

    public void add(OnPageChangeListener listener) {
      mList.add(listener);
    }

    public void remove(OnPageChangeListener listener) {
      mList.remove(listener);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
      // Stored before listeners run so they see the updated position and offset.
      mPosition = position;
      mPositionOffsetPixels = positionOffsetPixels;

      updatePosition(position);

      for (OnPageChangeListener listener : mList) {
        listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
      }
    }

    @Override
    public void onPageSelected(int position) {
      // A selection made mid-scroll is held here and applied only once scrolling returns to idle.
      mNextPosition = position;
      updatePositionIfNecessary(mScrollState, position);

      for (OnPageChangeListener listener : mList) {
        listener.onPageSelected(position);
      }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

      int oldState = mScrollState;
      mScrollState = state;
      // Layers cover the current page and its two neighbours. At the first or last page the
      // neighbour index is -1 or the page count.
      if (mScrollState == SCROLL_STATE_DRAGGING) {
        enableHardwareLayer();
      }

      if (mScrollState == SCROLL_STATE_IDLE) {
        // All pages are cleared, since the current item may have changed since the layers were
        // enabled.
        disableHardwareLayer();
        updatePositionIfNecessary(mScrollState, mNextPosition);
      } else if (oldState != SCROLL_STATE_DRAGGING && mScrollState == SCROLL_STATE_DRAGGING) {
        IconView.clearAllSelected();
      }

      for (OnPageChangeListener listener : mList) {
        listener.onPageScrollStateChanged(state);
      }
    }

    private void enableHardwareLayer() {
      int currPage = getCurrentItem();
      enablePageHardwareLayer(currPage - 1);
      enablePageHardwareLayer(currPage);
      enablePageHardwareLayer(currPage + 1);
    }

    private void disableHardwareLayer() {
      for (int i = 0; i < mPages.size(); i++) {
        disablePageHardwareLayer(i);
      }
    }

    private void updatePositionIfNecessary(int scrollState, int nextPosition) {
      if (scrollState == SCROLL_STATE_IDLE && nextPosition != -1) {
        updatePosition(nextPosition);
      }
    }

    private void updatePosition(int position) {
      // Clears the pending position only when the position actually changes.
      if (mLastPosition != position) {
        mLastPosition = position;
        mNextPosition = -1;
      }
    }
  }

  /**
   * Spatial regions of a page.
   */
  public enum SwapRegionLocation {
    LEFT,
    RIGHT,
    MIDDLE
  }

  /**
   * Direction to shift a page.
   */
  public enum SwapDirection {
    LEFT,
    RIGHT,
    NONE
  }

  public enum PageType {
    SHORTCUTS
  }

  /**
   * Wrapper around a page view and its type that tracks whether the page is being dragged.
   */
  public class Page {
    private final View view;
    public final PageType type;
    private boolean mIsBeingDragged;

    public Page(View view, PageType type) {
      this(view, type, 1.0f);
    }

    public Page(View view, PageType type, float ratio) {
      this.view = view;
      this.type = type;
      mIsBeingDragged = false;
    }

    public View getPageView() {
      return view;
    }

    public void setIsBeingDragged(boolean isBeingDragged) {
      mIsBeingDragged = isBeingDragged;
    }

    public boolean isBeingDragged() {
      return mIsBeingDragged;
    }
  }

  private static class LaunchablesCustomPageIndicatorUnit implements CustomPageIndicatorUnit<LaunchablesCustomPageIndicatorUnit.LaunchablesPageType> {
    public enum LaunchablesPageType {
      HOME_SHORTCUT_PAGE,
      SHORTCUT_PAGE
    }

    private final LaunchablesPageType mPageType;
    private final View mContainer;
    private final View mIconActive;
    private final View mIconInactive;

    public static LaunchablesCustomPageIndicatorUnit create(Context context, LaunchablesPageType pageType) {
      int layoutId;

      switch (pageType) {
      case HOME_SHORTCUT_PAGE:
        layoutId = R.layout.launchables_homepage_indicator_unit;
        break;
      default:
        layoutId = R.layout.launchables_page_indicator_unit;
        break;
      }

      return new LaunchablesCustomPageIndicatorUnit(context, pageType, layoutId);
    }

    private LaunchablesCustomPageIndicatorUnit(Context context, LaunchablesPageType pageType, int pageIndicatorLayout) {
      LayoutInflater inflater = LayoutInflater.from(context);

      mPageType = pageType;
      mContainer = inflater.inflate(pageIndicatorLayout, null);
      mIconActive = mContainer.findViewById(R.id.page_indicator_on);
      mIconInactive = mContainer.findViewById(R.id.page_indicator_off);
    }

    @Override
    public LaunchablesPageType getPageType() {
      return mPageType;
    }

    @Override
    public View getPageIndicatorContainerView(LaunchablesPageType pageType) {
      return mContainer;
    }

    @Override
    public View getPageIndicatorActiveIconView(LaunchablesPageType pageType) {
      return mIconActive;
    }

    @Override
    public View getPageIndicatorInactiveIconView(LaunchablesPageType pageType) {
      return mIconInactive;
    }
  }

  private class LaunchablesPageDragOutlineView extends View {
    private LaunchablesPager mPager;
    private final Path mPath = new Path();
    private final RectF mRect = new RectF();
    private final Rect mBackgroundPadding = new Rect();
    private final int mRoundedCornerRadius;


    public LaunchablesPageDragOutlineView(Context context) {
      this(context, null);
    }

    public LaunchablesPageDragOutlineView(Context context, AttributeSet attrs) {
      this(context, attrs, 0);
    }

    public LaunchablesPageDragOutlineView(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);

      Resources res = getResources();
      mBackgroundPadding.left = res.getDimensionPixelOffset(R.dimen.launchables_shortcuts_panel_leftright_offset);
      mBackgroundPadding.top = res.getDimensionPixelOffset(R.dimen.launchables_shortcuts_panel_top_offset);
      mBackgroundPadding.right = res.getDimensionPixelOffset(R.dimen.launchables_shortcuts_panel_leftright_offset);
      mBackgroundPadding.bottom = res.getDimensionPixelOffset(R.dimen.launchables_shortcuts_panel_bottom_offset);

      mRoundedCornerRadius = res.getDimensionPixelSize(R.dimen.launchables_shortcuts_panel_rounded_corner_radius);
    }

    public void setup(LaunchablesPager pager) {
      mPager = pager;
      resetOutline();
    }

    private void resetOutline() {
      // set up a rounded shape to show the outline...
      mPath.reset();
      if (mPager != null) {
        // now add a shrunk rect ...
        float shrinkSizeBy = 3f;
        // Rectangle in the pager's bounds, inset by the panel padding plus 3 pixels on every side.
        mRect.set(mPager.getLeft() + mBackgroundPadding.left + shrinkSizeBy,
            mPager.getTop() + mBackgroundPadding.top + shrinkSizeBy,
            mPager.getRight() - mBackgroundPadding.right - shrinkSizeBy,
            mPager.getBottom() - mBackgroundPadding.bottom - shrinkSizeBy);
        mPath.addRoundRect(mRect, (float) mRoundedCornerRadius, (float) mRoundedCornerRadius, Path.Direction.CW);
      }

      // shrink
      ViewHelper.setScaleX(this, 0.5f);
      ViewHelper.setScaleY(this, 0.5f);
      ViewHelper.setAlpha(this, 1.0f);
    }

    /**
     * Draws the page outline while a page is being dragged.
     * @param canvas
     */
    @Override
    public void onDraw(Canvas canvas) {
      // Ensure the dimens are right before drawing...
      resetOutline();

      // The path is rebuilt on every draw so pager bounds changes are picked up, but it is painted
      // only while a page is being dragged.
      if (mIsDraggingPage) {
        canvas.drawPath(mPath, mPageDragOutlinePaint);
      }
    }
  }

  private class FolderCreationTask implements Runnable {
    private boolean mCanceled;
    private CellLayout mLayout;
    private View mDragView;
    private int mCellX, mCellY;

    public FolderCreationTask(CellLayout layout, DragView dragView, int x, int y) {
      mLayout = layout;
      mDragView = dragView;
      mCellX = x;
      mCellY = y;
    }

    @Override
    public void run() {
      // Dims the dragged view to 0.8 and switches to folder creation mode; cancel undoes both the
      // alpha and the folder accept highlight.
      mLayout.showFolderAccept(mCellX, mCellY);
      ViewHelper.setAlpha(mDragView, 0.8f);
      setDragMode(DragMode.CREATE_FOLDER);
    }

    public void cancel() {
      // The flag is only recorded here; run does not read it.
      mCanceled = true;
      ViewHelper.setAlpha(mDragView, 1f);
      mLayout.hideFolderAccept(mCellX, mCellY);
    }

    public boolean isCanceled() {
      return mCanceled;
    }
  }

  private enum DragMode {
    NONE,
    CREATE_FOLDER,
    ADD_TO_FOLDER,
    REORDER
  }
}
