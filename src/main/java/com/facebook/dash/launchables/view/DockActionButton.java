/*
 * Dock button that acts as a drop target for dragged launcher items. A drop snaps the dragged view
 * onto the button's icon, and only after that animation ends does it start the system uninstall
 * screen, and only for an application the subclass allows. A fling to delete instead animates the
 * dragged view along its fling velocity while fading it out, then hands the drag back to the drag
 * controller to finish. The action type is fixed at construction. Visual state lives in a
 * DockButtonView created in onFinishInflate, and the screen-location and gravity-area queries are
 * forwarded to it.
 */
package com.facebook.dash.launchables.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.Rect;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.ViewConfiguration;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;

import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.inject.FbInjector;
import com.facebook.intent.external.ExternalIntentHandler;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

public abstract class DockActionButton extends ButtonDropTarget {
  /**
   * Role of a dock button; DockBar picks the visible button by comparing against this value.
   */
  public static enum DockAction {
    APP_DRAWER,
    UNINSTALL_APPLICATION,
    REMOVE_SHORTCUT,
    REMOVE_PAGE,
  }

  /**
   * Set once by the constructor; the two-argument constructor leaves it null.
   */
  public final DockAction mDockAction;
  private DockButtonView mDockButtonView;

  /**
   * Chooses which fling listener onFlingToDelete builds; it is fixed to the along-vector mode.
   */
  private final int mFlingDeleteMode = MODE_FLING_DELETE_ALONG_VECTOR;

  private static final String PACKAGE_SCHEME = "package";
  private ExternalIntentHandler mExternalIntentHandler;

  private static int DELETE_ANIMATION_DURATION_MS = 285;
  private static int FLING_DELETE_ANIMATION_DURATION_MS = 350;
  /**
   * Per-update velocity loss in density-independent units, turned into a multiplier by
   * FlingAlongVectorAnimatorUpdateListener.
   */
  private static float FLING_TO_DELETE_FRICTION = 0.035f;
  private static int MODE_FLING_DELETE_TO_TRASH = 0;
  private static int MODE_FLING_DELETE_ALONG_VECTOR = 1;

  public DockActionButton(Context context, AttributeSet attrs, int defStyle, DockAction action) {
    super(context, attrs, defStyle);
    mDockAction = action;
    FbInjector injector = FbInjector.get(context);
    mExternalIntentHandler = injector.getInstance(ExternalIntentHandler.class);
  }

  public DockActionButton(Context context, AttributeSet attrs) {
    this(context, attrs, null);
  }

  public DockActionButton(Context context, AttributeSet attrs, DockAction action) {
    this(context, attrs, 0, action);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Built only after inflation, using the renderer inherited from ButtonDropTarget; the
    // delegating methods below dereference mDockButtonView, so they must not run before this.
    mDockButtonView = mIconViewRenderer.renderDockIconView(null, mDockAction);
    addView(mDockButtonView);
  }

  @Override
  public boolean acceptDrop(DropTarget.DragObject d) {
    // Accepts every drop; whether anything happens is decided later in completeDrop through
    // shouldAllowDelete.
    return true;
  }

  @Override
  public void onDragStart(DragSource source, Object info, DragController.DragAction dragAction) {
    // Marks this target active only for items the subclass allows deleting; onDragEnd clears it
    // again.
    mActive = shouldAllowDelete(info);
  }

  @Override
  public void onDragEnter(DropTarget.DragObject d) {
    // Tells the pager the drag is now over the delete area.
    mLaunchables.getPager().setInDeleteArea(true);
  }

  @Override
  public void onDragExit(DropTarget.DragObject d) {
  }

  @Override
  public void onDragEnd() {
    super.onDragEnd();
    mActive = false;
  }

  private void animateToTrashAndCompleteDrop(final DropTarget.DragObject d) {
    final DragLayer dragLayer = mLaunchables.getDragLayer();
    Rect from = new Rect();
    dragLayer.getViewRectRelativeToSelf(d.dragView, from);
    // The target rectangle comes from getIconRect, given the drag view's measured size and this
    // button's size.
    Rect to = getIconRect(d.dragView.getMeasuredWidth(), d.dragView.getMeasuredHeight(),
        getWidth(), getHeight());
    float scale = (float) to.width() / from.width();

    Runnable onAnimationEndRunnable = new Runnable() {
      @Override
      public void run() {
        completeDrop(d);
      }
    };
    // Moves the drag view from its current spot to the icon's top-left over 285 ms and runs
    // completeDrop only in the end callback, so the uninstall starts after the view lands.
    dragLayer.animateView(d.dragView, from.left, from.top, to.left, to.top,
        0, 1, 1, 1, 1, DELETE_ANIMATION_DURATION_MS, onAnimationEndRunnable,
        0, null);
  }

  private void completeDrop(DropTarget.DragObject d) {
    ItemInfo item = (ItemInfo) d.dragInfo;

    // Uninstall application
    if (isApplication(d) && shouldAllowDelete(item)) {
      ApplicationInfo appInfo = (ApplicationInfo) d.dragInfo;
      String packageName = appInfo.componentName.getPackageName();
      String className = appInfo.componentName.getClassName();
      // The package name becomes the URI body and the class name its fragment, e.g.
      // package:com.example.app#com.example.app.Main.
      final Intent uninstallIntent = new Intent(
          Intent.ACTION_DELETE, Uri.fromParts(PACKAGE_SCHEME, packageName, className));
      // NEW_TASK lets the intent start from a non-activity context; EXCLUDE_FROM_RECENTS keeps the
      // uninstall screen out of recent tasks.
      uninstallIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
          Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      mExternalIntentHandler.launchExternalIntent(uninstallIntent, getContext());
    }
  }

  @Override
  public void onDrop(DropTarget.DragObject d) {
    // Snap the dragView to the delete button and start the animation.
    animateToTrashAndCompleteDrop(d);

    // Springs the icon back to rest scale at once, while the drop animation is still running.
    mDockButtonView.resetTargetScreenLocation();
  }

  public void targetDeleteButtonToScreenLocation(float x, float y) {
    mDockButtonView.targetDockButtonToScreenLocation(x, y);
  }

  public boolean isScreenLocationInGravityArea(float x, float y) {
    return mDockButtonView.isScreenLocationInGravityArea(x, y);
  }

  public void getDeleteButtonIconCenterOnScreen(int[] buttonCoords) {
    mDockButtonView.getDockButtonIconCenterOnScreen(buttonCoords);
  }

  /**
   * Drives the fling animation: each frame moves the view by its velocity times the elapsed time,
   * decays the velocity by a fixed factor, and fades the view.
   */
  private static class FlingAlongVectorAnimatorUpdateListener
      implements ValueAnimator.AnimatorUpdateListener {

    private DragLayer mDragLayer;
    private final Interpolator mAlphaInterpolator = new DecelerateInterpolator(0.75f);
    private long mPrevTime;
    private float mFriction;

    private Rect mFrom;
    private PointF mVelocity;
    private boolean mHasOffsetForScale;

    public FlingAlongVectorAnimatorUpdateListener(DragLayer dragLayer, PointF vel, Rect from,
        long startTime, float friction) {
      mDragLayer = dragLayer;
      mVelocity = vel;
      mFrom = from;
      mPrevTime = startTime;

      // Friction in DPs
      float density = dragLayer.getResources().getDisplayMetrics().density;
      // Turns friction into a per-update multiplier; e.g. density 2 and friction 0.035 give 0.93,
      // so velocity keeps 93% each frame.
      mFriction = 1f - (density * friction);
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
      DragView dragView = (DragView) mDragLayer.getAnimatedView();
      float t = (Float) animation.getAnimatedValue();

      long curTime = AnimationUtils.currentAnimationTimeMillis();

      // Runs once, on the first frame: it shifts the start by half the size change caused by the
      // current scale; e.g. scale 1.2 and width 100 add 10 px to left.
      if (!mHasOffsetForScale) {
        mHasOffsetForScale = true;
        float scale = ViewHelper.getScaleX(dragView);
        float xOffset = ((float) (scale - 1f) * dragView.getMeasuredWidth()) / 2;
        float yOffset = ((float) (scale - 1f) * dragView.getMeasuredHeight()) / 2;
        mFrom.left += xOffset;
        mFrom.top += yOffset;
      }
      // Velocity is in pixels per second and time in ms, e.g. 2000 px/s over 16 ms moves 32 px;
      // the compound assignment truncates each step into the Rect's int fields.
      mFrom.left += (mVelocity.x * (curTime - mPrevTime) / 1000f);
      mFrom.top += (mVelocity.y * (curTime - mPrevTime) / 1000f);
      ViewHelper.setTranslationX(dragView, mFrom.left);
      ViewHelper.setTranslationY(dragView, mFrom.top);

      float alphaT = mAlphaInterpolator.getInterpolation(t);
      // Opacity falls from 1 to 0 over the animation, fastest near the start because of the
      // decelerating curve.
      ViewHelper.setAlpha(dragView, 1 - alphaT);

      mVelocity.x *= mFriction;
      mVelocity.y *= mFriction;
      mPrevTime = curTime;
    }
  }

  /**
   * Builds a listener that moves the view along a quadratic curve to the icon rectangle, shrinking
   * it and lowering its opacity to one half.
   */
  private ValueAnimator.AnimatorUpdateListener createFlingToTrashAnimatorListener(
      final DragLayer dragLayer, DropTarget.DragObject d, PointF vel, ViewConfiguration config) {
    Rect to = getIconRect(d.dragView.getMeasuredWidth(), d.dragView.getMeasuredHeight(),
        getWidth(), getHeight());
    Rect from = new Rect();
    dragLayer.getViewRectRelativeToSelf(d.dragView, from);

    float x = vel.x;
    float y = vel.y;
    float velocity = Math.abs(vel.length());
    // The vertical pull is toward the drag layer's top edge.
    float diffY = -from.top;
    // vp sets how far the curve bends toward the fling, reaching full strength at half the maximum
    // fling velocity. E.g. top 400, max 8000 and speed 2000 give vp 0.5 and ty -200; velocity
    // (500, -1000) then gives tx = -200 / -2 = 100.
    float vp = Math.min(1f, velocity / (config.getScaledMaximumFlingVelocity() / 2f));
    int ty = (int) (diffY * vp);
    int tx = (int) (ty / (y / x));
    final float x1 = from.left;
    final float y1 = from.top;
    final float x2 = from.left + tx;
    final float y2 = from.top + ty;
    final float x3 = to.left;
    final float y3 = to.top;

    final Interpolator scaleAlphaInterpolator = new Interpolator() {
      @Override
      public float getInterpolation(float t) {
        // Quadratic ease-in, so scale and alpha change slowly at first.
        return t * t;
      }
    };

    // Moves the view along a quadratic curve from its start, bent by the fling, to the icon.
    return new ValueAnimator.AnimatorUpdateListener() {
      @Override
      public void onAnimationUpdate(ValueAnimator animation) {
        DragView dragView = (DragView) dragLayer.getAnimatedView();
        float t = (Float) animation.getAnimatedValue();
        float tp = scaleAlphaInterpolator.getInterpolation(t);

        float initialScale = dragView.getInitialScale();
        float finalAlpha = .5f;
        float scale = ViewHelper.getScaleX(dragView);
        float xOffset = ((1f - scale) * dragView.getMeasuredWidth()) / 2;
        float yOffset = ((1f - scale) * dragView.getMeasuredHeight()) / 2;
        // Quadratic Bezier: start and control points are shifted by the scale offset, and it ends
        // exactly at the icon's top-left.
        float xPos = (1 - t) * (1 - t) * (x1 - xOffset) +
            2 * (1 - t) * t * (x2 - xOffset) + t * t * x3;
        float yPos = (1 - t) * (1 - t) * (y1 - yOffset) +
            2 * (1 - t) * t * (y2 - yOffset) + t * t * y3;
        ViewHelper.setTranslationX(dragView, xPos);
        ViewHelper.setTranslationY(dragView, yPos);
        // As tp goes from 0 to 1, scale falls from the initial scale to 0 and alpha from 1 to 0.5.
        ViewHelper.setScaleX(dragView, (1 - tp) * initialScale);
        ViewHelper.setScaleY(dragView, (1 - tp) * initialScale);
        ViewHelper.setAlpha(dragView, finalAlpha + (1 - finalAlpha) * (1 - tp));
      }
    };
  }

  private ValueAnimator.AnimatorUpdateListener createFlingAlongVectorAnimatorListener(
      final DragLayer dragLayer, DropTarget.DragObject d, PointF vel, long startTime, int duration,
      ViewConfiguration config) {
    Rect from = new Rect();
    // The drag view's current rect is the start point, and the listener changes it every frame.
    dragLayer.getViewRectRelativeToSelf(d.dragView, from);
    return new FlingAlongVectorAnimatorUpdateListener(dragLayer, vel, from,
        startTime, FLING_TO_DELETE_FRICTION);
  }

  @Override
  public void onFlingToDelete(final DropTarget.DragObject d, int x, int y, PointF vel) {
    // Snapshots the current scale, so the to-trash listener shrinks from the size the view has
    // now.
    d.dragView.updateInitialScaleToCurrentScale();

    ViewConfiguration config = ViewConfiguration.get(mLaunchables.getContext());
    final DragLayer dragLayer = mLaunchables.getDragLayer();
    int duration = FLING_DELETE_ANIMATION_DURATION_MS;
    // The fling start time; the along-vector listener measures its first step from it.
    final long startTime = AnimationUtils.currentAnimationTimeMillis();

    // Offsets the interpolation by the time elapsed since the fling, ignoring the first call.
    Interpolator tInterpolator = new Interpolator() {
      private int mCount = -1;
      private float mOffset = 0f;

      @Override
      public float getInterpolation(float t) {
        if (mCount < 0) {
          mCount++;
        } else if (mCount == 0) {
          // On the second call, records how much of the 350 ms had already passed, capped at half.
          // E.g. 70 ms gives an offset of 0.2, and every later t is shifted by it and capped at 1.
          mOffset = Math.min(0.5f, (float) (AnimationUtils.currentAnimationTimeMillis() -
              startTime) / FLING_DELETE_ANIMATION_DURATION_MS);
          mCount++;
        }
        return Math.min(1f, mOffset + t);
      }
    };

    ValueAnimator.AnimatorUpdateListener updateCb = null;
    if (mFlingDeleteMode == MODE_FLING_DELETE_TO_TRASH) {
      updateCb = createFlingToTrashAnimatorListener(dragLayer, d, vel, config);
    } else if (mFlingDeleteMode == MODE_FLING_DELETE_ALONG_VECTOR) {
      updateCb = createFlingAlongVectorAnimatorListener(dragLayer, d, vel, startTime, duration,
          config);
    }

    Runnable onAnimationEndRunnable = new Runnable() {
      @Override
      public void run() {
        // The drag controller finishes the deferred fling only after the animation ends.
        mLaunchables.getDragController().onDeferredEndFling(d);
      }
    };
    dragLayer.animateView(d.dragView, updateCb, duration, onAnimationEndRunnable,
        0, null);
  }

  /**
   * Decides for each dragged item whether this button activates and whether a drop uninstalls;
   * DockBar also asks the selected button through it.
   */
  public abstract boolean shouldAllowDelete(Object item);
}
