package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.inject.FbInjector;
import com.google.common.base.Preconditions;

/**
 * A ViewGroup whose content is inflated from a layout with {@link #setContentView(int)}. Each
 * child is placed at the top left inside the padding, and the group is as large as its largest
 * child.
 */
public class CustomViewGroup extends ViewGroup {

  public CustomViewGroup(Context context) {
    this(context, null);
  }

  public CustomViewGroup(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomViewGroup(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public FbInjector getInjector() {
    return FbInjector.get(getContext());
  }

  /**
   * Inflates the layout into this group.
   */
  public void setContentView(int layoutResId) {
    LayoutInflater.from(getContext()).inflate(layoutResId, this);
  }

  /**
   * @return the descendant view with this id, which must exist
   */
  public View getView(int id) {
    return Preconditions.checkNotNull(findViewById(id));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int width = 0;
    int height = 0;
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        measureChild(child, widthMeasureSpec, heightMeasureSpec);
        width = Math.max(width, child.getMeasuredWidth());
        height = Math.max(height, child.getMeasuredHeight());
      }
    }
    width += getPaddingLeft() + getPaddingRight();
    height += getPaddingTop() + getPaddingBottom();
    setMeasuredDimension(
        resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
        resolveSize(Math.max(height, getSuggestedMinimumHeight()), heightMeasureSpec));
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      if (child.getVisibility() != GONE) {
        child.layout(
            getPaddingLeft(),
            getPaddingTop(),
            getPaddingLeft() + child.getMeasuredWidth(),
            getPaddingTop() + child.getMeasuredHeight());
      }
    }
  }
}
