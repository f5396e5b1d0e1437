/*
 * Lets the list scroll past its ends with growing resistance, then springs it back to scroll
 * offset 0 when the finger lifts or a fling comes to rest. overScrollBy scales each drag step down
 * as the overscroll grows, up to a limit of half the view's height. onTouchEvent and
 * onScrollStateChanged start the spring from the current scrollY, and its listener applies each
 * spring value with scrollTo. A new touch stops a moving spring so the finger takes over, and the
 * edge glow is turned off through reflection so only the bounce shows.
 */
package com.facebook.dash.common.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.EdgeEffect;
import android.widget.ListView;

import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.dash.common.util.DashSpringConfig;
import com.facebook.debug.log.BLog;
import com.facebook.inject.FbInjector;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringSystem;

import java.lang.reflect.Field;

/**
 * A {@link ListView} which can be overscrolled and bounces back using spring animation.
 */
public class SpringListView extends ListView implements AbsListView.OnScrollListener {
  private static final Class<?> TAG = SpringListView.class;
  /**
   * Largest share of a drag step passed on while overscrolling; the share shrinks toward 0 as the
   * overscroll nears mMaxOverScrollY.
   */
  private static final float INCREMENTAL_OVERSCROLL_SLIP_RATIO = 0.6666f;

  private enum EdgeEffectFieldName {
    TOP_EDGE_EFFECT("mEdgeGlowTop"),
    BOTTOM_EDGE_EFFECT("mEdgeGlowBottom");

    private final String mFieldName;

    private EdgeEffectFieldName(String fieldName) {
      mFieldName = fieldName;
    }
  }

  private Spring mSpring;
  private FbErrorReporter mErrorReporter;
  /**
   * Half the view height once laid out; it serves both as the overscroll limit and as the divisor
   * of the slip ratio.
   */
  private int mMaxOverScrollY;

  public SpringListView(Context context) {
    this(context, null);
  }

  public SpringListView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.listViewStyle);
  }

  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  public SpringListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    FbInjector injector = FbInjector.get(getContext());
    SpringSystem springSystem = injector.getInstance(SpringSystem.class);
    mSpring = springSystem.createSpring()
        .setSpringConfig(DashSpringConfig.LIST_VIEW_SPRING).setEndValue(0).setCurrentValue(0).setOvershootClampingEnabled(true);
    mSpring.addListener(new SpringListener());

    mErrorReporter = injector.getInstance(FbErrorReporter.class);

    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        mMaxOverScrollY = getHeight() / 2;
        // The first layout may report a height of 0, so the listener stays registered until a
        // positive height is known.
        if (mMaxOverScrollY > 0) {
          getViewTreeObserver().removeGlobalOnLayoutListener(this);
        }
      }
    });

    // Overscroll must be allowed for overScrollBy to move the list past its ends.
    setOverScrollMode(OVER_SCROLL_ALWAYS);
    disableEdgeGlowEffect(EdgeEffectFieldName.TOP_EDGE_EFFECT);
    disableEdgeGlowEffect(EdgeEffectFieldName.BOTTOM_EDGE_EFFECT);
    setOnScrollListener(this);
  }

  /**
   * There is no public method to disable the glow effect. We have to hack it in order to make
   * over scrolling beautiful.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  private void disableEdgeGlowEffect(EdgeEffectFieldName edgeEffectFieldName) {
    String fieldName = edgeEffectFieldName.mFieldName;
    try {
      // Reads the private AbsListView field named by the enum, then replaces the glow and edge
      // drawables of that EdgeEffect with a transparent ColorDrawable.
      Field edgeGlowEffectField = AbsListView.class.getDeclaredField(fieldName);
      edgeGlowEffectField.setAccessible(true);
      EdgeEffect edgeEffect = (EdgeEffect) edgeGlowEffectField.get(this);

      Field glowDrawableField = EdgeEffect.class.getDeclaredField("mGlow");
      glowDrawableField.setAccessible(true);
      glowDrawableField.set(edgeEffect, new ColorDrawable(0));

      Field edgeDrawableField = EdgeEffect.class.getDeclaredField("mEdge");
      edgeDrawableField.setAccessible(true);
      edgeDrawableField.set(edgeEffect, new ColorDrawable(0));
    } catch (Exception e) {
      // Any failure, such as getDeclaredField not finding a field, leaves the default glow in
      // place and is only reported and logged.
      mErrorReporter.softReport(TAG.getName(), "Failed to disable glow effect: " + e.getMessage());
      BLog.d(TAG, e.getMessage());
    }
  }

  @TargetApi(Build.VERSION_CODES.GINGERBREAD)
  @Override
  protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY,
      int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
    // Example: with mMaxOverScrollY 400 and scrollY 200, the ratio is 0.6666 * 0.5 = 0.3333, so a
    // 30 pixel drag moves the list 9 pixels after truncation; at scrollY 0 the same drag moves it
    // 19.
    float slipRatio =  INCREMENTAL_OVERSCROLL_SLIP_RATIO * (1.0f - ((float) Math.abs(scrollY)) / mMaxOverScrollY);
    // The platform's own maxOverScrollY is replaced by half the view height.
    return super.overScrollBy(deltaX, (int) (deltaY * slipRatio), scrollX, scrollY, scrollRangeX,
        scrollRangeY, maxOverScrollX, mMaxOverScrollY, isTouchEvent);
  }

  /**
   * Required by OnScrollListener; only scroll state changes are used.
   */
  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
  }

  private boolean isOverScrolled() {
    return getScrollY() != 0;
  }

  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    boolean superResult = true;
    // Lifting the finger while overscrolled starts the bounce back and consumes the event without
    // passing it to ListView.
    if (isOverScrolled() && ev.getActionMasked() == MotionEvent.ACTION_UP) {
      triggerSpring();
    } else {
      // Any other event halts a running bounce so the touch controls the scroll position.
      if (!mSpring.isAtRest()) {
        mSpring.setAtRest();
      }
      superResult = super.onTouchEvent(ev);
    }
    return superResult;
  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // Handles flings that end overscrolled, where no touch is left to start the bounce.
    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && isOverScrolled()) {
      triggerSpring();
    }
  }

  private void triggerSpring() {
    // Starting from the current offset makes the spring's first value match where the list already
    // is.
    mSpring.setCurrentValue(getScrollY()).setEndValue(0);
  }

  private class SpringListener extends SimpleSpringListener {
    @Override
    public void onSpringUpdate(Spring spring) {
      scrollTo(0, (int) spring.getCurrentValue());
    }
  }
}
