/*
 * Shows one small oval dot per gallery page and marks the current one. setPageCount builds the
 * dots, all sharing one inactive drawable; setCurrentPage moves the single shared active drawable
 * from the old dot to the new one; reset clears them. initItemIndicator must run before
 * setPageCount because it creates the dot list and drawables. When inflated from XML, the
 * attribute constructor reads the colors first and onFinishInflate then builds the drawables with
 * them.
 */
package com.facebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.facebook.R;

import java.util.ArrayList;

public class HorizontalImageGalleryItemIndicator extends LinearLayout {
    private Context mContext;
    private int mIndicatorDiameter = 7;
    private int mPageCount = 0;
    private int mCurrentPage = 0;
    private ArrayList<ImageView> mIndicators;
    private ShapeDrawable mActiveDrawable;
    private ShapeDrawable mInactiveDrawable;
    private int mIndicatorActiveColor;
    private int mIndicatorInactiveColor;

    public HorizontalImageGalleryItemIndicator(Context context) {
        super(context);
        mContext = context;

        initItemIndicator();
    }

    public HorizontalImageGalleryItemIndicator(Context context, AttributeSet attributes) {
        super(context, attributes);
        mContext = context;

        TypedArray attr = context.obtainStyledAttributes(attributes,
                R.styleable.HorizontalImageGalleryItemIndicator);
        mIndicatorActiveColor = attr.getColor(R.styleable.HorizontalImageGalleryItemIndicator_indicator_active_color,
                context.getResources().getColor(R.color.default_indicator_active_color));
        mIndicatorInactiveColor = attr.getColor(R.styleable.HorizontalImageGalleryItemIndicator_indicator_inactive_color,
                context.getResources().getColor(R.color.default_indicator_inactive_color));
        attr.recycle();
    }

    /**
     * Runs setup after inflation, once the attribute constructor has stored the colors the
     * drawables will use.
     */
    @Override
    protected void onFinishInflate() {
        initItemIndicator();
    }

    private void initItemIndicator() {
        mIndicators = new ArrayList<ImageView>();
        mActiveDrawable = new ShapeDrawable();
        mInactiveDrawable = new ShapeDrawable();

        mActiveDrawable.setBounds(0, 0, mIndicatorDiameter, mIndicatorDiameter);
        mInactiveDrawable.setBounds(0, 0, mIndicatorDiameter, mIndicatorDiameter);

        Shape activeShape = new OvalShape();
        activeShape.resize(mIndicatorDiameter, mIndicatorDiameter);
        Shape inactiveShape = new OvalShape();
        inactiveShape.resize(mIndicatorDiameter, mIndicatorDiameter);

        mActiveDrawable.getPaint().setColor(mIndicatorActiveColor);
        mInactiveDrawable.getPaint().setColor(mIndicatorInactiveColor);
        mActiveDrawable.setShape(activeShape);
        mInactiveDrawable.setShape(inactiveShape);

        // Scaling happens after the drawables were sized, so their bounds keep the raw diameter
        // and only the layout sizes use the scaled one; at density 2.0 the 7 becomes 14, truncated
        // to int.
        mIndicatorDiameter *= getResources().getDisplayMetrics().density;
    }

    public void setPageCount(int pageCount) {
        mPageCount = pageCount;
        // Dots are appended after any already present, while mPageCount is replaced rather than
        // added to.
        for (int i = 0; i < pageCount; i++) {
            ImageView iv = new ImageView(mContext);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(mIndicatorDiameter,
                    mIndicatorDiameter);
            // Side margins are half the diameter and top and bottom a full diameter; a diameter of
            // 14 gives 7 and 14.
            lp.setMargins(mIndicatorDiameter / 2, mIndicatorDiameter, mIndicatorDiameter / 2,
                    mIndicatorDiameter);
            iv.setLayoutParams(lp);
            iv.setBackgroundDrawable(mInactiveDrawable);
            mIndicators.add(iv);
            addView(iv);
        }
    }

    public void setCurrentPage(int currentPage) {
        // Only the upper bound is checked. The old dot is cleared before the new one is marked, so
        // passing the current page again leaves it active.
        if (currentPage < mPageCount) {
            mIndicators.get(mCurrentPage).setBackgroundDrawable(mInactiveDrawable);
            mIndicators.get(currentPage).setBackgroundDrawable(mActiveDrawable);
            mCurrentPage = currentPage;
        }
    }

    public void setIndicatorDiameter(int indicatorDiameter) {
        mIndicatorDiameter = indicatorDiameter;
        // The value is used as pixels with no density scaling, and the fresh params carry none of
        // the margins set in setPageCount.
        for (int i = 0; i < mPageCount; i++) {
            mIndicators.get(i).setLayoutParams(
                    new LinearLayout.LayoutParams(mIndicatorDiameter, mIndicatorDiameter));
        }
    }

    public int getIndicatorDiameter() {
        return mIndicatorDiameter;
    }

    public void reset() {
        mPageCount = 0;
        mCurrentPage = 0;
        mIndicators.clear();

        // Removes the children without requesting a layout pass; setPageCount can then rebuild the
        // dots from index 0.
        this.removeAllViewsInLayout();
    }
}
