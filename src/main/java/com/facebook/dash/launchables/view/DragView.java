/*
 * Draws a cropped copy of a dragged cell's bitmap on top of the drag layer and moves it with the
 * finger. The constructor crops and measures the bitmap. It also prepares a 150 ms animator that,
 * once show adds the view to the layer, eases it toward the configured drag offset and scale. drag
 * records the touch point. attach and detach move a spring toward 1 or 0, and updatePosition uses
 * the spring's value to blend between the touch-following location and the attach point, and to
 * set alpha and scale. remove takes the view off the layer.
 */
package com.facebook.dash.launchables.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.facebook.R;
import com.facebook.dash.launchables.fragment.LaunchablesFragment;
import com.facebook.inject.FbInjector;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringConfig;
import com.facebook.springs.SpringSystem;
import com.facebook.ui.animations.AnimationUtil;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/*
 * A view that is created to look like the cell that the user is currently dragging.
 */
public class DragView extends View {
  private static final float DRAG_ALPHA = 1f;
  private static final float ATTACH_ALPHA = 0.4f;
  /**
   * While attached, the view shrinks until its width is this fraction of the cell width.
   */
  private static final float ATTACH_SCALE_FACTOR = 0.5f;
  /**
   * The attach spring has more tension than the detach spring, so snapping in and letting go move
   * differently.
   */
  private static final SpringConfig SPRING_CONFIG_ATTACH =
      SpringConfig.fromQcTensionAndFriction(200, 9);
  private static final SpringConfig SPRING_CONFIG_DETACH =
      SpringConfig.fromQcTensionAndFriction(100, 7);

  private final AnimationUtil mAnimationUtil;
  private final SpringSystem mSpringSystem;
  private final Spring mAttachToggleSpring;
  private final float mDraggingScale;
  private final float mCellWidth;
  private final float mDeleteScaleFactor;
  /**
   * Scratch buffers that updatePosition reuses on every spring step and drag event, so no arrays
   * are allocated per frame.
   */
  private final int[] mTempXY1 = new int[2];
  private final int[] mTempXY2 = new int[2];

  private ValueAnimator mAnim;
  private Bitmap mBitmap;
  private Paint mPaint = new Paint();
  private Point mDragVisualizeOffset = null;
  private Rect mDragRegion = null;
  private DragLayer mDragLayer = null;
  private int mRegistrationX;
  private int mRegistrationY;
  private int mTouchX;
  private int mTouchY;
  private int mAttachX;
  private int mAttachY;
  private boolean mIsAttached;
  private boolean mIsAttachingOrDetaching;
  /**
   * The last spring value: 0 means following the touch and 1 means at the attach point. drag
   * passes it on, so a move during a transition stays blended.
   */
  private double mAttachingOrDetachingProgress;
  private boolean mHasDrawn = false;
  /**
   * The part of the drag offset already applied to the translation. getDragLocation adds it to the
   * touch-based position.
   */
  private float mOffsetX = 0.0f;
  private float mOffsetY = 0.0f;
  /**
   * The scale the show animation starts from. updateInitialScaleToCurrentScale lets a later run
   * start from wherever the scale is now.
   */
  private float mInitialScale = 1.0f;

  public DragView(LaunchablesFragment launcher, Bitmap bitmap, int registrationX, int registrationY,
      final int left, final int top, final int width, final int height,
      final float initialScale) {
    super(launcher.getContext());
    FbInjector injector = FbInjector.get(getContext());
    mAnimationUtil = injector.getInstance(AnimationUtil.class);
    mSpringSystem = injector.getInstance(SpringSystem.class);
    mAttachToggleSpring = mSpringSystem.createSpring()
        .setSpringConfig(SPRING_CONFIG_ATTACH)
        .addListener(new SimpleSpringListener() {
          @Override
          public void onSpringUpdate(Spring spring) {
            mAttachingOrDetachingProgress = spring.getCurrentValue();
            updatePosition(mAttachingOrDetachingProgress);
          }

          @Override
          public void onSpringAtRest(Spring spring) {
            // Once the spring rests, updatePosition stops blending and uses the plain attached or
            // detached position.
            mIsAttachingOrDetaching = false;
          }
        });

    mDragLayer = launcher.getDragLayer();
    mInitialScale = initialScale;

    final Resources res = getResources();
    final float offsetX = res.getDimensionPixelSize(R.dimen.drag_view_offsetX);
    final float offsetY = res.getDimensionPixelSize(R.dimen.drag_view_offsetY);
    // With base and parent base both 1, this yields the plain fraction from resources.
    mDraggingScale = res.getFraction(R.dimen.drag_view_scale, 1, 1);
    mCellWidth = res.getDimensionPixelSize(R.dimen.cell_width);
    // For example, a cell width of 100 px gives a target attached width of 50 px.
    mDeleteScaleFactor = ATTACH_SCALE_FACTOR * mCellWidth;

    mAnim = ValueAnimator.ofFloat(0f, 1f);
    mAnim.setDuration(150);
    mAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
      public void onAnimationUpdate(ValueAnimator animation) {
        final float value = (Float) animation.getAnimatedValue();
        // Animate the view towards the configured drag offset.
        final int deltaX = (int) (offsetX * value - mOffsetX);
        final int deltaY = (int) (offsetY * value - mOffsetY);
        mOffsetX += deltaX;
        mOffsetY += deltaY;

        // update scaling
        final float scale = mInitialScale + (mDraggingScale - mInitialScale) * value;
        ViewHelper.setScaleX(DragView.this, scale);
        ViewHelper.setScaleY(DragView.this, scale);

        // If the view was removed before the animation finished, the animation is stopped instead
        // of moving a detached view.
        if (getParent() == null) {
          animation.cancel();
        } else {
          ViewHelper.setTranslationX(DragView.this, ViewHelper.getTranslationX(DragView.this)
              + deltaX);
          ViewHelper.setTranslationY(DragView.this, ViewHelper.getTranslationY(DragView.this)
              + deltaY);
        }
      }
    });

    // Crop the dragged area out of the source bitmap.
    mBitmap = Bitmap.createBitmap(bitmap, left, top, width, height);
    // The bitmap holds only the cropped area, so the drag region covers all of it, starting at
    // 0,0.
    setDragRegion(new Rect(0, 0, width, height));

    // The point in our scaled bitmap that the touch events are located
    mRegistrationX = registrationX;
    mRegistrationY = registrationY;

    // Unspecified specs let onMeasure take the bitmap size before the view is in a layout.
    // updatePosition relies on this measured width.
    int ms = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
    measure(ms, ms);

    // Set the vibration as haptic feedback
    setHapticFeedbackEnabled(true);
  }

  public float getOffsetY() {
    return mOffsetY;
  }

  public float getOffsetX() {
    return mOffsetX;
  }

  public int getDragRegionLeft() {
    return mDragRegion.left;
  }

  public int getDragRegionTop() {
    return mDragRegion.top;
  }

  public int getDragRegionWidth() {
    return mDragRegion.width();
  }

  public int getDragRegionHeight() {
    return mDragRegion.height();
  }

  public void setDragVisualizeOffset(Point p) {
    mDragVisualizeOffset = p;
  }

  public Point getDragVisualizeOffset() {
    return mDragVisualizeOffset;
  }

  public void setDragRegion(Rect r) {
    mDragRegion = r;
  }

  public Rect getDragRegion() {
    return mDragRegion;
  }

  public float getInitialScale() {
    return mInitialScale;
  }

  public void updateInitialScaleToCurrentScale() {
    mInitialScale = ViewHelper.getScaleX(this);
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    setMeasuredDimension(mBitmap.getWidth(), mBitmap.getHeight());
  }

  @Override
  protected void onDraw(Canvas canvas) {
    mHasDrawn = true;
    canvas.drawBitmap(mBitmap, 0f, 0f, mPaint);
  }

  public boolean hasDrawn() {
    return mHasDrawn;
  }

  public void show(int touchX, int touchY) {
    mDragLayer.addView(this);
    mAnimationUtil.renderInHardwareLayer(this);

    final DragLayer.LayoutParams lp = new DragLayer.LayoutParams(0, 0);
    lp.width = mBitmap.getWidth();
    lp.height = mBitmap.getHeight();
    lp.customPosition = true;
    setLayoutParams(lp);
    // This places the registration point under the finger: a touch at 300 with registration 40
    // gives a translation of 260.
    ViewHelper.setTranslationX(this, touchX - mRegistrationX);
    ViewHelper.setTranslationY(this, touchY - mRegistrationY);
    mAnim.start();
  }

  public void cancelAnimation() {
    if (mAnim != null && mAnim.isRunning()) {
      mAnim.cancel();
    }
  }

  public void resetLayoutParams() {
    mOffsetY = 0;
    mOffsetX = 0;
    requestLayout();
  }

  public void drag(int touchX, int touchY) {
    mTouchX = touchX;
    mTouchY = touchY;
    updatePosition(mAttachingOrDetachingProgress);
  }

  public void attach(int attachX, int attachY) {
    // A repeated attach to the same point returns early, so the spring is not restarted.
    if (mIsAttached && mAttachX == attachX && mAttachY == attachY) {
      return;
    }
    mAttachX = attachX;
    mAttachY = attachY;
    mIsAttached = true;
    mIsAttachingOrDetaching = true;
    // The spring listener then calls updatePosition on each step as the value moves toward 1.
    mAttachToggleSpring.setSpringConfig(SPRING_CONFIG_ATTACH).setEndValue(1.0f);
  }

  public void detach() {
    // Only an attached view can detach. The spring returns to 0 with the softer config.
    if (mIsAttached) {
      mIsAttached = false;
      mIsAttachingOrDetaching = true;
      mAttachToggleSpring.setSpringConfig(SPRING_CONFIG_DETACH).setEndValue(0.0f);
    }
  }

  public boolean isAttached() {
    return mIsAttached;
  }

  public void getDragLocation(int[] out) {
    out[0] = mTouchX - mRegistrationX + (int) mOffsetX;
    out[1] = mTouchY - mRegistrationY + (int) mOffsetY;
  }

  public void getAttachLocation(int[] out) {
    // Centers the view horizontally on the attach point and puts that point a quarter of the
    // height below the top. It uses the laid-out size, not the scaled size.
    out[0] = mAttachX - getWidth() / 2;
    out[1] = mAttachY - getHeight() / 4;
  }

  public void remove() {
    // Checking the parent first lets remove be called again without effect once the view is gone.
    if (getParent() != null) {
      mAnimationUtil.removeFromHardwareLayer(this);
      mDragLayer.removeView(this);
    }
  }

  private void updatePosition(double progress) {
    int translateX;
    int translateY;
    if (mIsAttachingOrDetaching) {
      getAttachLocation(mTempXY1);
      getDragLocation(mTempXY2);
      // This is a linear blend by progress. At 0.25, x = 0.25 × attach + 0.75 × drag, and alpha =
      // 1 × 0.75 + 0.4 × 0.25 = 0.85.
      translateX = (int) (mTempXY1[0] * progress + mTempXY2[0] * (1 - progress));
      translateY = (int) (mTempXY1[1] * progress + mTempXY2[1] * (1 - progress));
      float alpha = (float) (DRAG_ALPHA * (1 - progress) + ATTACH_ALPHA * progress);
      ViewHelper.setAlpha(this, alpha);
    } else {
      // At rest and attached, the view stays on the attach point whatever the touch does.
      // Otherwise it follows the touch.
      if (mIsAttached) {
        getAttachLocation(mTempXY1);
        ViewHelper.setAlpha(this, ATTACH_ALPHA);
      } else {
        getDragLocation(mTempXY1);
      }
      translateX = mTempXY1[0];
      translateY = mTempXY1[1];
    }
    ViewHelper.setTranslationX(this, translateX);
    ViewHelper.setTranslationY(this, translateY);

    // The drag view has mDraggingScale when not attached. As it attaches, it scales down
    // until its width is mDeleteScaleFactor, i.e. a scale of mDeleteScaleFactor / its width, the
    // measured one, as the first drag may come before the first layout.
    float scaleRatio = mDeleteScaleFactor / getMeasuredWidth();
    // For example, a 50 px target on a 200 px measured width gives a ratio of 0.25. With a
    // dragging scale of 1.2, progress 0 gives 1.2 and progress 1 gives 0.25.
    float scale = (float) (scaleRatio + (1 - progress) * (mDraggingScale - scaleRatio));
    ViewHelper.setScaleX(this, scale);
    ViewHelper.setScaleY(this, scale);
  }
}
