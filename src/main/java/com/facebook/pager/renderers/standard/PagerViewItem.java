package com.facebook.pager.renderers.standard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.facebook.widget.CustomFrameLayout;

/**
 * A page view of a {@link StandardPagerViewRenderer}, reused for one item after another.
 */
public abstract class PagerViewItem<T> extends CustomFrameLayout {

  public PagerViewItem(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Shows the item in the container; the view adds itself to the container if it is not its
   * child.
   *
   * @param position the raw page position
   * @param centiPosition where the page's left edge is, from the viewport's left edge
   * @param pixelsShown how much of the page's width is in the viewport
   * @param logicalWidth the page's width
   * @param isCentral whether this is the centered page
   */
  public abstract void render(
      ViewGroup container,
      T data,
      int position,
      float centiPosition,
      float pixelsShown,
      float logicalWidth,
      boolean isCentral);

  /**
   * The view left the pages drawn and was taken out of its container; it may be given another
   * item.
   */
  public abstract void prepareForReuse();

  public abstract void centerStateDidChange(boolean isCentral);

  public abstract void onEnterViewPort();

  public abstract void onExitViewPort();
}
