package com.facebook.widget.images.zoomableimageview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.facebook.widget.images.zoomableimageview.easing.Cubic;
import com.facebook.widget.images.zoomableimageview.easing.Easing;

import javax.annotation.Nullable;

/**
 * ImageView that shows its photo fitted into the view and lets the user zoom it with a pinch or a
 * double tap and pan it with a drag. The display matrix is the base matrix, which fits the photo
 * into the view, followed by the user's zoom and pan; a scale of 1 is the fitted photo.
 */
public class ImageViewTouch extends ImageView {

	private static final float DEFAULT_MAX_ZOOM = 3f;
	private static final float DOUBLE_TAP_DURATION_MS = 200f;
	private static final long FRAME_MS = 16;

	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private final Easing mEasing = new Cubic();
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	protected final Matrix mPhotoDisplayMatrix = new Matrix();
	protected final GestureDetector mGestureDetector;
	protected final ScaleGestureDetector mScaleDetector;
	protected float mMinZoom = 1f;
	protected float mCurrentScaleFactor = 1f;
	/**
	 * 1 while the next double tap zooms in; subclasses flip it as they choose the target.
	 */
	protected int mDoubleTapDirection = 1;
	protected boolean mScaleEnabled = true;

	private float mMaxZoom = DEFAULT_MAX_ZOOM;
	private boolean mFitToScreen;
	private boolean mScrollEnabled = true;

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
		mGestureDetector = new GestureDetector(context, getGestureListener(), null, true);
		mScaleDetector = new ScaleGestureDetector(context, getScaleListener());
	}

	protected GestureDetector.OnGestureListener getGestureListener() {
		return new GestureListener();
	}

	protected ScaleGestureDetector.OnScaleGestureListener getScaleListener() {
		return new ScaleListener();
	}

	/**
	 * With fit to screen on, a photo smaller than the view is enlarged to fit it; otherwise it is
	 * only ever shrunk.
	 */
	public void setFitToScreen(boolean fitToScreen) {
		mFitToScreen = fitToScreen;
		fitPhoto();
	}

	public void setScrollEnabled(boolean scrollEnabled) {
		mScrollEnabled = scrollEnabled;
	}

	public void setMinZoom(float minZoom) {
		mMinZoom = minZoom;
	}

	public float getMinZoom() {
		return mMinZoom;
	}

	/**
	 * The larger of 3 and the zoom that shows the photo at its own pixel size.
	 */
	public float getMaxZoom() {
		return mMaxZoom;
	}

	/**
	 * The user's zoom over the fitted photo.
	 */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public int getPhotoWidth() {
		Drawable drawable = getDrawable();
		return drawable != null ? drawable.getIntrinsicWidth() : 0;
	}

	public int getPhotoHeight() {
		Drawable drawable = getDrawable();
		return drawable != null ? drawable.getIntrinsicHeight() : 0;
	}

	/**
	 * Where the photo is drawn in view coordinates, or null without a photo.
	 */
	@Nullable
	public RectF getBitmapRect() {
		if (getDrawable() == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, getPhotoWidth(), getPhotoHeight());
		mPhotoDisplayMatrix.mapRect(rect);
		return rect;
	}

	/**
	 * A new photo starts fitted, with no zoom or pan.
	 */
	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// The ImageView constructor may set a drawable before the fields exist.
		if (mSuppMatrix != null) {
			mSuppMatrix.reset();
			mCurrentScaleFactor = 1f;
			fitPhoto();
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		fitPhoto();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mScaleDetector.onTouchEvent(event);
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	/**
	 * Whether the photo has more to show in a horizontal direction: negative for the left, positive
	 * for the right, as for View.canScrollHorizontally.
	 */
	public boolean canScroll(int direction) {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return false;
		}
		return direction < 0 ? rect.left < 0 : rect.right > getWidth();
	}

	/**
	 * The scale that a double tap zooms to: the maximum from any smaller scale, 1 from the maximum.
	 */
	protected float onDoubleTapPost(float scale, float maxZoom) {
		return scale < maxZoom ? maxZoom : 1f;
	}

	/**
	 * Called when an animated zoom reaches its scale.
	 */
	protected void onZoomAnimationCompleted(float scale) {
	}

	public void zoomTo(float scale) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f);
	}

	public void zoomTo(float scale, float durationMs) {
		zoomTo(scale, getWidth() / 2f, getHeight() / 2f, durationMs);
	}

	/**
	 * Zooms at once about the given point, to at most the maximum zoom.
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		float deltaScale = Math.min(scale, getMaxZoom()) / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		applyMatrix();
		center(true, true);
	}

	/**
	 * Zooms about the given point over the duration, easing out, then calls
	 * onZoomAnimationCompleted.
	 */
	protected void zoomTo(
			final float scale, final float centerX, final float centerY, final float durationMs) {
		final long startTime = SystemClock.uptimeMillis();
		final float oldScale = getScale();
		final float deltaScale = Math.min(scale, getMaxZoom()) - oldScale;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				float elapsedMs = SystemClock.uptimeMillis() - startTime;
				zoomTo(elapsedMs < durationMs ?
						(float) mEasing.easeOut(elapsedMs, oldScale, deltaScale, durationMs) :
						oldScale + deltaScale,
						centerX, centerY);
				if (elapsedMs < durationMs) {
					mHandler.postDelayed(this, FRAME_MS);
				} else {
					onZoomAnimationCompleted(getScale());
				}
			}
		});
	}

	/**
	 * Moves the photo by the given distance, as far as updateRect lets it.
	 */
	public void panBy(float dx, float dy) {
		RectF bitmapRect = getBitmapRect();
		RectF scrollRect = new RectF(dx, dy, 0, 0);
		updateRect(bitmapRect, scrollRect);
		mSuppMatrix.postTranslate(scrollRect.left, scrollRect.top);
		applyMatrix();
		center(true, true);
	}

	/**
	 * Limits the pan in scrollRect (left and top hold the distance) so that a photo larger than the
	 * view never shows a gap at its edges, and one that fits does not move along that axis.
	 */
	protected void updateRect(RectF bitmapRect, RectF scrollRect) {
		scrollRect.left = limitPan(scrollRect.left, bitmapRect.left, bitmapRect.right, getWidth());
		scrollRect.top = limitPan(scrollRect.top, bitmapRect.top, bitmapRect.bottom, getHeight());
	}

	private static float limitPan(float delta, float start, float end, float size) {
		if (end - start <= size) {
			return 0;
		}
		return Math.max(size - end, Math.min(-start, delta));
	}

	/**
	 * Centres the photo along an axis where it is smaller than the view, and otherwise moves it so
	 * that no gap shows at its edges.
	 */
	protected void center(boolean horizontal, boolean vertical) {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return;
		}
		float dx = horizontal ? centerOffset(rect.left, rect.right, getWidth()) : 0;
		float dy = vertical ? centerOffset(rect.top, rect.bottom, getHeight()) : 0;
		if (dx != 0 || dy != 0) {
			mSuppMatrix.postTranslate(dx, dy);
			applyMatrix();
		}
	}

	private static float centerOffset(float start, float end, float size) {
		if (end - start < size) {
			return (size - (end - start)) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	private void fitPhoto() {
		mBaseMatrix.reset();
		int width = getWidth();
		int height = getHeight();
		int photoWidth = getPhotoWidth();
		int photoHeight = getPhotoHeight();
		if (width > 0 && height > 0 && photoWidth > 0 && photoHeight > 0) {
			float scale = Math.min((float) width / photoWidth, (float) height / photoHeight);
			if (!mFitToScreen) {
				scale = Math.min(1f, scale);
			}
			mBaseMatrix.postScale(scale, scale);
			mBaseMatrix.postTranslate((width - photoWidth * scale) / 2, (height - photoHeight * scale) / 2);
			mMaxZoom = Math.max(DEFAULT_MAX_ZOOM, 1f / scale);
		}
		applyMatrix();
		center(true, true);
	}

	private void applyMatrix() {
		mPhotoDisplayMatrix.set(mBaseMatrix);
		mPhotoDisplayMatrix.postConcat(mSuppMatrix);
		setImageMatrix(mPhotoDisplayMatrix);
	}

	public class GestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDoubleTap(MotionEvent e) {
			float scale = onDoubleTapPost(getScale(), getMaxZoom());
			mCurrentScaleFactor = Math.min(getMaxZoom(), Math.max(scale, getMinZoom()));
			zoomTo(mCurrentScaleFactor, e.getX(), e.getY(), DOUBLE_TAP_DURATION_MS);
			return true;
		}

		/**
		 * Drags pan the photo only while it is zoomed in and scrolling is enabled.
		 */
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (!mScrollEnabled || getScale() <= 1f || e2.getPointerCount() > 1) {
				return false;
			}
			panBy(-distanceX, -distanceY);
			return true;
		}
	}

	/**
	 * Subclasses zoom in onScale.
	 */
	public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	}
}
