/*
 * Hosts a background image child and a drag handle child, and paints a black overlay across the
 * whole view after normal drawing. The overlay's opacity is set through setOverlayAlpha.
 * onFinishInflate looks up both children by id, so the background and drag-handle setters work
 * only after inflation.
 */
package com.facebook.dash.launchables.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.facebook.R;
import com.nineoldandroids.view.ViewHelper;

import javax.annotation.Nullable;

public class WallpaperView extends FrameLayout
{
    /**
     * Overlay opacity from 0 to 1. It starts at 0, so the overlay is invisible at first.
     */
    private float mOverlayAlpha = 0;
    private Paint mOverlayPaint = new Paint();
    private ImageView mBackground;
    private View mDragHandle;

    public WallpaperView(Context context) {
        this(context, null);
    }

    public WallpaperView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WallpaperView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mOverlayPaint.setColor(Color.BLACK);
        mOverlayPaint.setStyle(Paint.Style.FILL);
        // Without this, a FrameLayout can skip its own draw pass, and the overlay would not be
        // painted.
        setWillNotDraw(false);
        updateOverlayPaint();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBackground = (ImageView) findViewById(R.id.background);
        mDragHandle = findViewById(R.id.drag_handle);
        // The drag handle starts fully transparent.
        setDragHandleAlpha(0);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        // Drawn after super.draw, so the overlay darkens the children as well as the background.
        canvas.drawRect(0, 0, getWidth(), getHeight(), mOverlayPaint);
    }

    public void setBackgroundOnView(@Nullable Drawable drawable)
    {
        if (drawable != null)
        {
            mBackground.setImageDrawable(drawable);
            mBackground.setVisibility(VISIBLE);
        }
        else
        {
            // INVISIBLE keeps the image's layout space while hiding it.
            mBackground.setVisibility(INVISIBLE);
        }
    }

    public void setDragHandleAlpha(float alpha)
    {
        // The nineoldandroids helper applies alpha on platform versions that lack View.setAlpha.
        ViewHelper.setAlpha(mDragHandle, alpha);
    }

    public void setOverlayAlpha(float alpha)
    {
        // Clamped to 0..1, so 2.0 becomes 1.0.
        mOverlayAlpha = Math.max(0.0f, Math.min(1.0f, alpha));
        updateOverlayPaint();
        invalidate();
    }

    private void updateOverlayPaint()
    {
        // The cast truncates, so 0.3 gives 76.
        mOverlayPaint.setAlpha((int) (mOverlayAlpha * 255));
    }
}
