/*
 * Draws a white rounded rectangle, inset from the view edges by resource offsets, behind the child
 * views, with an opacity set through setBackgroundAlpha. setUseBitmapCache can switch the view to
 * drawing a bitmap snapshot instead of its children. The snapshot is rendered with the background
 * opacity forced to zero, so it holds only the children. Later frames then paint the live
 * background first and the bitmap on top.
 */
package com.facebook.dash.launchables.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.facebook.R;

public class ShortcutsPageView extends FrameLayout
{
    private final Paint mPaint = new Paint();
    private final RectF mRoundedRect = new RectF();
    /**
     * Pixel radius used for both the x and y corner radii of the background.
     */
    private final int mRoundedCornerRadius;

    private boolean mUseCachedView;
    /**
     * Assigned only when caching is turned on; turning caching off keeps the reference but stops
     * drawing it.
     */
    private Bitmap mCachedView;

    /**
     * Opacity from 0 to 1. It starts at 0, so the background is invisible until setBackgroundAlpha
     * raises it.
     */
    private float mBackgroundAlpha = 0;
    private final Paint mBackgroundPaint = new Paint();
    /**
     * Inset of the background from each view edge; left and right share one dimension.
     */
    private final Rect mBackgroundPadding;

    public ShortcutsPageView(Context context) {
        this(context, null);
    }

    public ShortcutsPageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShortcutsPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mBackgroundPaint.setColor(Color.WHITE);
        mBackgroundPaint.setStyle(Paint.Style.FILL);

        Resources res = getResources();
        mBackgroundPadding = new Rect();
        mBackgroundPadding.left = res.getDimensionPixelOffset(R.dimen.launchables_shortcuts_panel_leftright_offset);
        mBackgroundPadding.top = res.getDimensionPixelOffset(R.dimen.launchables_shortcuts_panel_top_offset);
        mBackgroundPadding.right = res.getDimensionPixelOffset(R.dimen.launchables_shortcuts_panel_leftright_offset);
        mBackgroundPadding.bottom = res.getDimensionPixelOffset(R.dimen.launchables_shortcuts_panel_bottom_offset);
        mRoundedCornerRadius = res.getDimensionPixelSize(R.dimen.launchables_shortcuts_panel_rounded_corner_radius);

        // A FrameLayout is otherwise flagged to skip drawing itself, and the draw override below
        // would then not paint the background.
        setWillNotDraw(false);
        updateBackgroundPaint();
    }

    @Override
    public void draw(Canvas canvas) {
        // For example, a 400x300 view with insets left 10, top 20, right 10 and bottom 30 gives
        // the rect (10, 20, 390, 270).
        mRoundedRect.set(
            mBackgroundPadding.left,
            mBackgroundPadding.top,
            getWidth() - mBackgroundPadding.right,
            getHeight() - mBackgroundPadding.bottom);
        canvas.drawRoundRect(mRoundedRect, mRoundedCornerRadius, mRoundedCornerRadius, mBackgroundPaint);

        // In cached mode the children are not drawn; the snapshot is placed at the view origin
        // over the freshly drawn background.
        if (mUseCachedView) {
            canvas.drawBitmap(mCachedView, 0, 0, mPaint);
        } else {
            // Draw normal content
            super.draw(canvas);
        }
    }

    /**
     * When useCache is true, reuseBitmap is drawn into and kept, so it must be non-null.
     */
    public void setUseBitmapCache(boolean useCache, Bitmap reuseBitmap) {
        mUseCachedView = useCache;
        if(mUseCachedView) {
            mCachedView = createCachedView(reuseBitmap);
        }
    }

    private Bitmap createCachedView(Bitmap reuseBitmap) {
        reuseBitmap.eraseColor(Color.TRANSPARENT);
        Canvas bitmapCanvas = new Canvas();
        bitmapCanvas.setBitmap(reuseBitmap);

        float oldAlpha = mBackgroundAlpha;
        boolean oldUseCachedView = mUseCachedView;
        mBackgroundAlpha = 0;
        // Clearing the flag makes draw render the children rather than an earlier cached bitmap.
        // Zeroing the alpha keeps the background out of the snapshot; both values are restored
        // afterwards.
        mUseCachedView = false;
        updateBackgroundPaint();
        draw(bitmapCanvas);
        mBackgroundAlpha = oldAlpha;
        mUseCachedView = oldUseCachedView;
        updateBackgroundPaint();

        return reuseBitmap;
    }

    public void setBackgroundAlpha(float alpha) {
        // Clamped to 0..1, so 1.4 becomes 1.0 and -0.2 becomes 0.
        mBackgroundAlpha = Math.max(0.0f, Math.min(1.0f, alpha));
        updateBackgroundPaint();
        invalidate();
    }

    private void updateBackgroundPaint() {
        // The cast truncates, so 0.5 gives 127 rather than 128.
        mBackgroundPaint.setAlpha((int) (mBackgroundAlpha * 255));
    }
}
