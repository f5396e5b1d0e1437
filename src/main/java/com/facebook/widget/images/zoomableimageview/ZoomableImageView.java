/*
 * Extends a touch image view so pinch gestures drive zooming and taps and long presses are
 * reported with view coordinates and with image-relative fractions. It also runs combined
 * zoom-and-pan animations. A single ZoomableImageViewListener hears of matrix changes, zoom start
 * and zoom completion, and scrolling stays off from zoom start until completion. The shared flag
 * mRestrictedPanning is cleared only while an animated zoomAndPanTo runs, so updateRect and center
 * skip the superclass correction during it. mDoubleTapDirection records whether the next double
 * tap zooms in or out, and the zoom methods reset it.
 */
package com.facebook.widget.images.zoomableimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.animation.DecelerateInterpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.ValueAnimator;

public class ZoomableImageView extends ImageViewTouch {

	private ZoomableImageViewListener mZoomableImageViewListener;
	private ZoomableImageViewZoomAndPanListener mZoomableImageViewZoomAndPanListener;
	/**
	 * When false, onTouchEvent passes nothing to either detector and returns false, so the event
	 * is not consumed.
	 */
	private boolean mEnabled = true;
	/**
	 * True at all times except while an animated zoomAndPanTo is running.
	 */
	private boolean mRestrictedPanning = true;

	public ZoomableImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFitToScreen(true);
	}

	@Override
	protected GestureDetector.OnGestureListener getGestureListener() {
		return new GestureListener();
	}

	@Override
	protected ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
		return new ScaleListener();
	}

	@Override
	public void setImageMatrix(Matrix matrix) {
		super.setImageMatrix(matrix);
		if (mZoomableImageViewListener != null) {
			// The listener receives mPhotoDisplayMatrix, not the matrix argument.
			mZoomableImageViewListener.onMatrixChanged(mPhotoDisplayMatrix);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		boolean res = false;
		if (mEnabled) {
			mScaleDetector.onTouchEvent(event);
			// Taps and scrolls are detected only when no pinch is under way, so a two-finger scale
			// does not also pan or fire taps.
			if (!mScaleDetector.isInProgress()) {
				mGestureDetector.onTouchEvent(event);
			}
			res = true;
		}

		return res;
	}

	/**
	 * The caller's event is changed in place to ACTION_CANCEL before both detectors see it.
	 */
	public void cancelTouchEvent(MotionEvent event) {
		event.setAction(MotionEvent.ACTION_CANCEL);
		onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		// Superclass layout runs only when the bounds actually changed.
		if (changed) {
			super.onLayout(changed, left, top, right, bottom);
		}
	}

	@Override
	protected float onDoubleTapPost(float scale, float maxZoom) {
		// Alternates between zooming in to the maximum and back out to 1
		float targetScale = maxZoom;
		// The scale argument is ignored; direction 1 yields maxZoom and flips to -1, any other
		// value yields 1 and flips to 1.
		if (mDoubleTapDirection == 1) {
			mDoubleTapDirection = -1;
		} else {
			mDoubleTapDirection = 1;
			targetScale = 1f;
		}
		return targetScale;
	}

	@Override
	public void setMinZoom(float minZoom) {
		// The argument is ignored, so the minimum zoom is always 1.
		mMinZoom = 1f;
	}

	public boolean imageFillsUpHorizontally() {
		// Example: a 1080x1920 view has ratio 0.5625 and a 4000x3000 image has ratio 1.33, so this
		// returns true and the image spans the full width.
		float viewRatio = (float) this.getWidth() / (float) this.getHeight();
		float imageRatio = (float) getPhotoWidth() / (float) getPhotoHeight();

		return viewRatio <= imageRatio;
	}

	public void enable() {
		mEnabled = true;
	}

	public void disable() {
		mEnabled = false;
	}

	private boolean isPanningRestricted() {
		return mRestrictedPanning;
	}

	private void restrictPanning() {
		mRestrictedPanning = true;
	}

	private void unrestrictPanning() {
		mRestrictedPanning = false;
	}

	public void zoomOut() {
		zoomTo(1f, 400f);
		// Setting direction 1 makes the next double tap zoom to the maximum.
		mDoubleTapDirection = 1;
	}

	@Override
	protected void onZoomAnimationCompleted(float scale) {
		// During a pinch, onScale owns mCurrentScaleFactor, so the animation's final scale must
		// not overwrite it.
		if (!mScaleDetector.isInProgress()) {
			mCurrentScaleFactor = scale;
		}
		onZoomComplete();
	}

	@Override
	public void zoomTo(float scale) {
		super.zoomTo(scale);
		mDoubleTapDirection = 1;
	}

	@Override
	public boolean canScroll(int direction) {
		if (getDrawable() != null) {
			return super.canScroll(direction);
		} else {
			return false;
		}
	}

	@Override
	protected void zoomTo(float scale, float centerX, float centerY, final float durationMs) {
		// Notifies the listener and disables scrolling before the superclass animates.
		onZoomStart();
		super.zoomTo(scale, centerX, centerY, durationMs);
	}

	private float mCurrentX;
	private float mCurrentY;

	public void zoomAndPanTo(final float scale, final float centerX, final float centerY, float x, float y, float durationMs) {
		onZoomStart();
		float currentScale;
		// Only the upper bound is clamped here; a scale below the minimum passes through.
		if (scale > getMaxZoom()) {
			currentScale = getMaxZoom();
		} else {
			currentScale = scale;
		}
		if (durationMs > 0) {
			final float finalX = x;
			final float finalY = y;

			final float oldScale = getScale();
			final float finalDeltaScale = currentScale - getScale();

			// These hold the pan offset already applied by earlier frames, so they restart at zero
			// on each run.
			mCurrentX = 0;
			mCurrentY = 0;

			ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
			animator.setDuration((long)durationMs);
			animator.setInterpolator(new DecelerateInterpolator());
			animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					final float t = (Float)animation.getAnimatedValue();
					// Each frame pans only the difference from the last frame. Example: finalX 100
					// at t 0.5 gives x 50; with mCurrentX 20 it pans 30, and the increments sum to
					// 100 at t 1.
					final float deltaScale = finalDeltaScale * t;
					final float x = finalX * t;
					final float y = finalY * t;

					// The zoom centre is shifted by the pan applied so far, so the focus point
					// moves with the image.
					zoomTo(
							oldScale + deltaScale,
							centerX + mCurrentX,
							centerY + mCurrentY);
					panBy(
							x - mCurrentX,
							y - mCurrentY);

					mCurrentX = x;
					mCurrentY = y;
				}
			});
			animator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					onZoomAnimationCompleted(getScale());
					// Panning is restricted again so superclass bounds correction and centering
					// resume.
					restrictPanning();
					if (mZoomableImageViewZoomAndPanListener != null) {
						mZoomableImageViewZoomAndPanListener.onZoomAndPanComplete();
					}
				}
			});

			// This must come before start so the first frames are not pulled back by updateRect or
			// center.
			unrestrictPanning();
			animator.start();
		} else {
			// With no duration the step happens at once, and panning stays restricted throughout.
			zoomTo(currentScale, centerX, centerY);
			panBy(x, y);
			onZoomAnimationCompleted(getScale());
			if (mZoomableImageViewZoomAndPanListener != null) {
				mZoomableImageViewZoomAndPanListener.onZoomAndPanComplete();
			}
		}
	}

	@Override
	protected void updateRect(RectF bitmapRect, RectF scrollRect) {
		if (bitmapRect == null) {
			return;
		}
		if (isPanningRestricted()) {
			super.updateRect(bitmapRect, scrollRect);
		}
	}

	@Override
	protected void center(boolean horizontal, boolean vertical) {
		if (isPanningRestricted()) {
			super.center(horizontal, vertical);
		}
	}

	public interface ZoomableImageViewListener {
		void onLongPress(PointF absPosition, PointF relativePosition);
		void onSingleTap(PointF absPosition, PointF relativePosition);
		void onMatrixChanged(Matrix matrix);
		void onZoomStart();
		void onZoomComplete();
	}

	public void addListener(ZoomableImageViewListener listener) {
		this.mZoomableImageViewListener = listener;
	}

	private void onZoomStart() {
		if (mZoomableImageViewListener != null) {
			mZoomableImageViewListener.onZoomStart();
		}
		// Scrolling is off for the whole zoom and is re-enabled in onZoomComplete.
		setScrollEnabled(false);
	}

	private void onZoomComplete() {
		if (mZoomableImageViewListener != null) {
			mZoomableImageViewListener.onZoomComplete();
		}
		setScrollEnabled(true);
	}

	public interface ZoomableImageViewZoomAndPanListener {
		void onZoomAndPanComplete();
	}

	public void setZoomAndPanListener(ZoomableImageViewZoomAndPanListener listener) {
		mZoomableImageViewZoomAndPanListener = listener;
	}

	public class GestureListener extends ImageViewTouch.GestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			if (mZoomableImageViewListener != null) {
				PointF absolutePosition = new PointF(e.getX(), e.getY());
				// The relative position is null when the tap falls outside the bitmap rect.
				mZoomableImageViewListener.onSingleTap(absolutePosition, convertScreenPositionToRelativePosition(absolutePosition));
			}
			return super.onSingleTapConfirmed(e);
		}

		@Override
		public void onLongPress(MotionEvent e) {
			if (mZoomableImageViewListener != null) {
				// Long presses during a pinch are not reported, and the superclass handler runs
				// only when a listener is set.
				if (!mScaleDetector.isInProgress()) {
					PointF absolutePosition = new PointF(e.getX(), e.getY());
					mZoomableImageViewListener.onLongPress(absolutePosition, convertScreenPositionToRelativePosition(absolutePosition));
				}
				super.onLongPress(e);
			}
		}
	}

	public class ScaleListener extends ImageViewTouch.ScaleListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			boolean consumed = true;
			// The pinch factor is relative to the scale at the last update. Example: 2.0 times 1.5
			// gives 3.0, which is clamped to a max zoom of 2.5.
			float scale = mCurrentScaleFactor * detector.getScaleFactor();
			if (mScaleEnabled) {
				scale = Math.min(getMaxZoom(), Math.max(scale, getMinZoom()));
				zoomTo(scale, detector.getFocusX(), detector.getFocusY());
				mCurrentScaleFactor = Math.min(getMaxZoom(), Math.max(scale, getMinZoom()));
				// After a pinch, the next double tap zooms back out to 1.
				mDoubleTapDirection = -1;
				invalidate();
			} else {
				// With scaling disabled, the event is reported as not consumed.
				consumed = false;
			}
			return consumed;
		}
	}

	/**
	 * Maps a point to fractions of the bitmap rect. Example: left 100 and width 200 with x 150
	 * give 0.25. It returns null when there is no rect or the point lies outside it.
	 */
	private PointF convertScreenPositionToRelativePosition(PointF point) {
		PointF result = null;
		RectF mBitmapRect = getBitmapRect();
		if (mBitmapRect != null && mBitmapRect.contains(point.x, point.y)) {
			result = new PointF(
					(point.x - mBitmapRect.left) / mBitmapRect.width(),
					(point.y - mBitmapRect.top) / mBitmapRect.height());
		}
		return result;
	}
}
