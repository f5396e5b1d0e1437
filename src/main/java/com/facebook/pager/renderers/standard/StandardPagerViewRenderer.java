package com.facebook.pager.renderers.standard;

import android.view.ViewGroup;

import com.facebook.pager.PagerViewItemFactory;
import com.facebook.pager.renderers.PagerViewRenderer;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Set;
import java.util.SortedMap;

/**
 * Renders each page as a {@link PagerViewItem} in one container. A page that leaves is taken out
 * of the container and its view kept for the next page, up to a number of spare views.
 */
public class StandardPagerViewRenderer<T, V extends PagerViewItem<T>>
    implements PagerViewRenderer<T> {

  private final ViewGroup mContainer;
  private final PagerViewItemFactory<V> mPagerViewItemFactory;
  private final int mMaxSpareViews;
  private final SortedMap<Integer, V> mActiveViews = Maps.newTreeMap();
  private final Set<V> mViewsInViewPort = Sets.newHashSet();
  private final List<V> mSpareViews = Lists.newArrayList();
  private Integer mCenterPosition;

  public StandardPagerViewRenderer(
      ViewGroup container,
      PagerViewItemFactory<V> pagerViewItemFactory,
      int maxSpareViews) {
    mContainer = container;
    mPagerViewItemFactory = pagerViewItemFactory;
    mMaxSpareViews = maxSpareViews;
  }

  @Override
  public void beginTransaction() {
    // Views change as each call comes; nothing is batched.
  }

  @Override
  public void render(
      T dataObject,
      int position,
      float offset,
      float width,
      float height,
      boolean isVisible) {
    V view = mActiveViews.get(position);
    if (view == null) {
      view = mSpareViews.isEmpty()
          ? mPagerViewItemFactory.createPagerViewItem()
          : mSpareViews.remove(mSpareViews.size() - 1);
      mActiveViews.put(position, view);
    }
    float pixelsShown = Math.max(0f, width - Math.abs(offset));
    view.render(mContainer, dataObject, position, offset, pixelsShown, width,
        Integer.valueOf(position).equals(mCenterPosition));
    if (isVisible && mViewsInViewPort.add(view)) {
      view.onEnterViewPort();
    } else if (!isVisible && mViewsInViewPort.remove(view)) {
      view.onExitViewPort();
    }
  }

  @Override
  public void recycle(T dataObject, int position) {
    V view = mActiveViews.remove(position);
    if (view == null) {
      return;
    }
    if (mViewsInViewPort.remove(view)) {
      view.onExitViewPort();
    }
    view.prepareForReuse();
    mContainer.removeView(view);
    if (mSpareViews.size() < mMaxSpareViews) {
      mSpareViews.add(view);
    }
  }

  @Override
  public void centerPositionDidChange(int rawPosition, int wrappedPosition, T dataObject) {
    V priorView = getCurrentView();
    mCenterPosition = rawPosition;
    V view = getCurrentView();
    if (priorView != view) {
      if (priorView != null) {
        priorView.centerStateDidChange(false);
      }
      if (view != null) {
        view.centerStateDidChange(true);
      }
    }
  }

  @Override
  public void endTransaction() {
  }

  /**
   * @return the view of the centered page, or null if it has none
   */
  public V getCurrentView() {
    return mCenterPosition == null ? null : mActiveViews.get(mCenterPosition);
  }

  /**
   * @return the views of the pages drawn, in page order
   */
  public List<V> getAllActiveViews() {
    return ImmutableList.copyOf(mActiveViews.values());
  }

  /**
   * Takes every view out of the container.
   */
  public void destroy() {
    for (V view : mActiveViews.values()) {
      view.prepareForReuse();
      mContainer.removeView(view);
    }
    mActiveViews.clear();
    mViewsInViewPort.clear();
    mSpareViews.clear();
  }
}
