/*
 * Dock button face whose background scale and overall opacity follow two springs, with one shared
 * listener applying each spring's value to the views. Callers pass a screen point: inside a circle
 * around the icon image's center the background springs toward 1.6 times its size, otherwise back
 * to 1. The icon center is measured from the image's screen position on first use and then cached.
 * Touches are never handled by this view or its children.
 */
package com.facebook.dash.launchables.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.R;
import com.facebook.inject.FbInjector;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringConfig;
import com.facebook.springs.SpringSystem;
import com.facebook.widget.CustomFrameLayout;
import com.nineoldandroids.view.ViewHelper;

/**
 * View that represents one of the dock buttons.  It animates the scale of its background and its
 * own alpha using the underlying {@link Spring}s.
 */
public class DockButtonView extends CustomFrameLayout {

  private static final float ALPHA_REST_VELOCITY_THRESHOLD = 0.005f;
  private static final float ALPHA_REST_DISTANCE_THRESHOLD = 0.005f;

  /**
   * Background scale while a point is in the gravity area; it also widens the gravity radius.
   */
  private static final float DOCK_ACTIVE_SCALE = 1.6f;
  // The maximum percentage of the dock button's image size that the gravity range can be.
  private static final float DOCK_ACTIVE_RANGE_ATTENUATION = 0.5f;

  /**
   * The scale spring uses the stiffer follow config, with 150 tension against 40.
   */
  private static final SpringConfig SPRING_CONFIG = SpringConfig.fromQcTensionAndFriction(40, 7);
  private static final SpringConfig FOLLOW_SPRING_CONFIG =
      SpringConfig.fromQcTensionAndFriction(150, 9);

  private final Spring mSpringScale;
  private final Spring mSpringAlpha;

  private View mDockButtonIcon;
  private ImageView mDockButtonBackground;
  private ImageView mDockButtonIconImage;
  private TextView mTextView;

  private final int[] mTempXY = new int[2];
  private Point mDockButtonIconCenter;

  public DockButtonView(Context context) {
    this(context, null);
  }

  public DockButtonView(Context context, AttributeSet attrs) {
    super(context, attrs);

    FbInjector injector = FbInjector.get(context);
    SpringSystem springSystem = injector.getInstance(SpringSystem.class);

    MySpringListener springListener = new MySpringListener();
    // Scale starts and rests at 1, so the background begins at normal size.
    mSpringScale = springSystem.createSpring()
        .setSpringConfig(FOLLOW_SPRING_CONFIG)
        .setCurrentValue(1)
        .setEndValue(1)
        .setRestDisplacementThreshold(ALPHA_REST_DISTANCE_THRESHOLD)
        .setRestSpeedThreshold(ALPHA_REST_VELOCITY_THRESHOLD)
        .addListener(springListener);

    // Overshoot clamping keeps alpha from passing its end value; updateSprings turns the clamping
    // off.
    mSpringAlpha = springSystem.createSpring()
        .setSpringConfig(SPRING_CONFIG)
        .setOvershootClampingEnabled(true)
        .setRestDisplacementThreshold(ALPHA_REST_DISTANCE_THRESHOLD)
        .setRestSpeedThreshold(ALPHA_REST_VELOCITY_THRESHOLD)
        .addListener(springListener);
  }

  /**
   * Destroys both springs created in the constructor.
   */
  public void destroy() {
    mSpringScale.destroy();
    mSpringAlpha.destroy();
  }

  /**
   * Returning false reports every event as unhandled and never passes it to child views.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    // Block touch events.
    return false;
  }

  @Override
  protected void onFinishInflate() {
    // Child lookups happen here, so the text, image and gravity methods must not run before
    // inflation finishes.
    mDockButtonIcon = findViewById(R.id.dock_button_icon);
    mDockButtonBackground = (ImageView) findViewById(R.id.dock_button_icon_background);
    mDockButtonIconImage = (ImageView) findViewById(R.id.dock_button_icon_image);
    mTextView = (TextView) findViewById(R.id.text_view);
  }

  public CharSequence getText() {
    return mTextView.getText();
  }

  public void setText(CharSequence text) {
    mTextView.setText(text);
  }

  public void setImageBitmap(Bitmap bitmap) {
    mDockButtonIconImage.setImageBitmap(bitmap);
  }

  public void targetDockButtonToScreenLocation(float x, float y) {
    boolean isInGravityArea = isScreenLocationInGravityArea(x, y);
    // The alpha target stays 1 in both cases; only the background scale depends on the gravity
    // area.
    updateSprings(isInGravityArea ? DOCK_ACTIVE_SCALE : 1, 1);
  }

  public void resetTargetScreenLocation() {
    updateSprings(1, 1);
  }

  public boolean isScreenLocationInGravityArea(float x, float y) {
    getDockButtonIconCenterOnScreen(mTempXY);

    // The radius is 0.8 of the icon image width; e.g. width 100 gives 80 px, so a point 60 px
    // right of and 60 px below the center (7200 against 6400 squared) is outside.
    float radius = mDockButtonIconImage.getWidth() * DOCK_ACTIVE_SCALE
        * DOCK_ACTIVE_RANGE_ATTENUATION;

    float centerX = x - mTempXY[0];
    float centerY = y - mTempXY[1];

    // Compares squared distances, so no square root is needed; a point exactly on the circle
    // counts as inside.
    return (centerX * centerX) + (centerY * centerY) <= (radius * radius);
  }

  /**
   * We return the center of the button image, NOT the total area of the button.
   */
  public void getDockButtonIconCenterOnScreen(int[] buttonCoords) {
    if (buttonCoords == null) {
      buttonCoords = new int[2];
    }

    // Measured on the first call and reused for every later call, even if the image moves on
    // screen.
    if (mDockButtonIconCenter == null) {
      int[] coords = new int[2];
      mDockButtonIconImage.getLocationOnScreen(coords);
      // Integer halving; e.g. an image at (300, 1700) sized 100 by 100 gives the center (350,
      // 1750).
      coords[0] += mDockButtonIconImage.getWidth() / 2;
      coords[1] += mDockButtonIconImage.getHeight() / 2;
      mDockButtonIconCenter = new Point(coords[0], coords[1]);
    }

    buttonCoords[0] = mDockButtonIconCenter.x;
    buttonCoords[1] = mDockButtonIconCenter.y;
  }

  private void updateSprings(float endScale, float endAlpha) {
    // Clears overshoot clamping on both springs, so each may pass its target before settling.
    mSpringScale.setOvershootClampingEnabled(false)
        .setEndValue(endScale);
    mSpringAlpha.setOvershootClampingEnabled(false)
        .setEndValue(endAlpha);
  }

  /**
   * Listens to springs and updates the background scale and the view alpha.
   */
  private class MySpringListener extends SimpleSpringListener {
    @Override
    public void onSpringUpdate(Spring spring) {
      float springValue = (float) spring.getCurrentValue();

      // Scale applies only to the background image, while alpha applies to this whole view.
      if (spring == mSpringScale) {
        ViewHelper.setScaleX(mDockButtonBackground, springValue);
        ViewHelper.setScaleY(mDockButtonBackground, springValue);
      } else if (spring == mSpringAlpha) {
        ViewHelper.setAlpha(DockButtonView.this, springValue);
      }
    }
  }
}
