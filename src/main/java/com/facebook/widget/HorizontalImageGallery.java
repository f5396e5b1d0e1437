package com.facebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.facebook.R;
import com.facebook.common.util.SizeUtil;

/**
 * Scrolls a row of fixed-width items and snaps to item boundaries when a gesture ends. All items
 * live in one horizontal LinearLayout, which is the scroll view's single child.
 */
public class HorizontalImageGallery extends HorizontalScrollView {
    private static final int SCROLLING_THRESHOLD_HORIZONTAL_DP = 20;
    private static final int SCROLLING_THRESHOLD_VERTICAL_DP = 10;
    private static final int DEFAULT_SWIPE_THRESHOLD_DP = 30;
    private static final int DEFAULT_LEFT_ITEM_WIDTH_PERCENTAGE = 5;
    private static final int SCROLL_DIRECTION_UNKNOWN = 0;
    private static final int SCROLL_DIRECTION_HORIZONTAL = 1;
    private static final int SCROLL_DIRECTION_VERTICAL = 2;

    private OnTouchListener mOnTouchListener;
    private CustomOnTouchListener mCustomOnTouchListener;
    private boolean mSupportVerticalScrolling;
    private int mScrollDirection;
    private boolean mTouchEventIntercepted;
    private float mTouchX;
    private float mTouchY;
    private HorizontalImageGalleryItemIndicator mItemIndicator = null;
    private final LinearLayout mItemsContainer;
    private int mItemWidth;
    private int mLeftItemWidthPercentage;
    // The index number of the active item
    private int mActiveItem;
    private final int mScrollingThresholdVertical;
    private final int mScrollingThresholdHorizontal;
    private final int mSwipeThreshold;

    /**
     * Installed as the view's own touch listener. It passes events to the caller's listener and
     * decides which item to snap to on ACTION_UP.
     */
    private class CustomOnTouchListener implements OnTouchListener {
        private static final int DIRECTION_FORWARD = 1;
        private static final int DIRECTION_BACKWARD = 2;
        private int mPreviousDirection;
        private float mDistanceX;
        private boolean mFirstMotionEvent = true;
        private boolean mSendFakeDownEvent;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            boolean ret = true;
            // The caller's listener sees events only when the gesture was not intercepted, or
            // while the fake ACTION_DOWN is being replayed. If it consumes an ACTION_UP, snapping
            // still runs.
            if ((((mOnTouchListener != null) && !mTouchEventIntercepted) ||
                    ((mOnTouchListener != null) && mSendFakeDownEvent))
                    && mOnTouchListener.onTouch(v, event)) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    ret = handleUpEvent(event);
                }
            } else if (mSendFakeDownEvent) {
                mSendFakeDownEvent = false;
                ret = false;
            } else {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        ret = handleDownEvent(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        ret = handleUpEvent(event);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        ret = handleMoveEvent(event);
                        break;
                    default:
                        ret = false;
                        break;
                }
            }

            return ret;
        }

        // Detects ACTION_DOWN. Save the coordinates for later use.
        private boolean handleDownEvent(MotionEvent event) {
            mTouchX = event.getX();
            mTouchY = event.getY();
            mFirstMotionEvent = false;

            // Returning false passes the down to the scroll view's own handling.
            return false;
        }

        /**
         * deltaX is positive when the finger has moved left, which is forward. Direction is judged
         * against the last distance with a 4 px tolerance. For example, with mDistanceX 10, a
         * deltaX of 7 is still forward and 5 is backward.
         */
        private boolean handleMoveEvent(MotionEvent event) {
            int direction;
            float deltaX = mTouchX - (int) event.getX();

            if (deltaX < 0) {
                if (mDistanceX + 4 <= deltaX) {
                    direction = DIRECTION_FORWARD;
                } else {
                    direction = DIRECTION_BACKWARD;
                }
            } else {
                if (mDistanceX - 4 <= deltaX) {
                    direction = DIRECTION_FORWARD;
                } else {
                    direction = DIRECTION_BACKWARD;
                }
            }

            if ((direction != mPreviousDirection) && (!mFirstMotionEvent)) {
                // Direction changed: restart the measured distance from the current position.
                mTouchX = event.getX();
                // Both reads come from the same event, so the distance always restarts at 0.
                mDistanceX = mTouchX - event.getX();
            } else {
                mDistanceX = deltaX;
            }

            mPreviousDirection = direction;

            // When touch event is intercepted we have to send a new
            // fake "initial touch point position" to HorizontalImageGallery. This is
            // done by generating one MotionEvent.
            boolean ret = false;
            // The flag is set before dispatching because the replayed down re-enters onTouch.
            // mTouchEventIntercepted is cleared only afterwards, so onInterceptTouchEvent keeps
            // the chosen direction during the replay.
            if (mTouchEventIntercepted) {
                mSendFakeDownEvent = true;

                MotionEvent fakeDownEvent = MotionEvent.obtain(event
                        .getDownTime(), event.getEventTime(), MotionEvent.ACTION_DOWN, mTouchX,
                        mTouchY, event.getPressure(), event.getSize(), event.getMetaState(), event
                                .getXPrecision(), event.getYPrecision(), event.getDeviceId(),
                        event.getEdgeFlags());
                HorizontalImageGallery.this.dispatchTouchEvent(fakeDownEvent);
                fakeDownEvent.recycle();

                mTouchEventIntercepted = false;
                ret = true;
            }

            return ret;
        }

        /**
         * Returns true even when nothing is snapped, so the scroll view's own up handling never
         * runs. Example: container 1000 px and item width 300 give pageCurrent 3, because of
         * integer division before widening to float. With scrollX 450, currentItem is 1.5. A
         * forward swipe past the threshold gives 750, which is item 2.
         */
        private boolean handleUpEvent(MotionEvent event) {
            // Guards the divisions below against an item width of 0.
            if (mItemWidth > 0) {
                float currentScrollX = HorizontalImageGallery.this.getScrollX();
                float pageCurrent = mItemsContainer.getMeasuredWidth() / mItemWidth;
                float currentItem = currentScrollX / mItemWidth;
                float result = 0;

                if (mPreviousDirection == DIRECTION_FORWARD) {
                    // Forwards
                    if (mDistanceX > mSwipeThreshold) {
                        if (mActiveItem < pageCurrent - 1) {
                            result = mItemWidth * (currentItem + 1);
                        } else {
                            result = mActiveItem * mItemWidth;
                        }
                    } else {
                        if (Math.round(currentItem) == pageCurrent - 1) {
                            result = mItemWidth * (int) (currentItem + 1);
                        } else {
                            result = mActiveItem * mItemWidth;
                        }
                    }
                } else {
                    // Backwards
                    if (mDistanceX < -mSwipeThreshold) {
                        result = mItemWidth * (int) currentItem;
                    } else {
                        if (Math.round(currentItem) == 0) {
                            result = mItemWidth * (int) currentItem;
                        } else {
                            result = mActiveItem * mItemWidth;
                        }
                    }
                }

                // The cast applies to result before the integer division, so the index is
                // truncated. scrollToItem clamps it.
                HorizontalImageGallery.this.scrollToItem((int) result / mItemWidth);
                // Reset for the next gesture
                mFirstMotionEvent = true;
                mDistanceX = 0;
                mScrollDirection = SCROLL_DIRECTION_UNKNOWN;
            }

            return true;
        }
    }

    public HorizontalImageGallery(Context context) {
        this(context, null, 0);
    }

    public HorizontalImageGallery(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HorizontalImageGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        mItemsContainer = new LinearLayout(context);
        mItemsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // HorizontalScrollView accepts only one child, so items go into this container through
        // addItem.
        super.addView(mItemsContainer, -1, new LayoutParams(LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT));

        setSmoothScrollingEnabled(true);
        setHorizontalFadingEdgeEnabled(false);
        setHorizontalScrollBarEnabled(false);

        mActiveItem = 0;

        mCustomOnTouchListener = new CustomOnTouchListener();
        // setOnTouchListener is overridden below, so only super installs the internal listener.
        super.setOnTouchListener(mCustomOnTouchListener);

        final TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.HorizontalImageGallery);
        setLeftItemWidthPercentage(a.getInt(
                R.styleable.HorizontalImageGallery_left_item_width_percentage,
                DEFAULT_LEFT_ITEM_WIDTH_PERCENTAGE));
        mSupportVerticalScrolling = a
                .getBoolean(R.styleable.HorizontalImageGallery_support_vertical_scrolling, true);
        a.recycle();

        // The thresholds are converted from dp to pixels once, for this context's density.
        mSwipeThreshold = SizeUtil.convertDipsToPixels(getContext(), DEFAULT_SWIPE_THRESHOLD_DP);
        mScrollingThresholdVertical = SizeUtil.convertDipsToPixels(getContext(),
                SCROLLING_THRESHOLD_VERTICAL_DP);
        mScrollingThresholdHorizontal = SizeUtil.convertDipsToPixels(getContext(),
                SCROLLING_THRESHOLD_HORIZONTAL_DP);
    }

    /**
     * Get the index for the current active item
     * 
     * @return - Active item index
     */
    public int getActiveItem() {
        return this.mActiveItem;
    }

    /**
     * Set the current active item
     * 
     * @param itemIndex - New active item (this will not move the viewport)
     */
    public void setActiveItem(int itemIndex) {
        this.mActiveItem = itemIndex;
    }

    /**
     * Add an item at the end of the gallery
     * 
     * @param item - Item to add
     */
    public void addItem(View item) {
        this.addItem(item, -1);
    }

    /**
     * Add an item to the gallery
     * 
     * @param item - Item to add
     * @param index - Position in the gallery, -1 for the end
     */
    public void addItem(View item, int index) {
        // Every item's width is forced to the current mItemWidth. setItemWidth does not resize
        // items already added, so set the width first.
        ViewGroup.LayoutParams p = item.getLayoutParams();
        if (p == null) {
            p = new FrameLayout.LayoutParams(mItemWidth, FrameLayout.LayoutParams.MATCH_PARENT);
        } else {
            p = item.getLayoutParams();
            p.width = mItemWidth;
        }

        this.addItem(item, index, p);
    }

    /**
     * Add an item at the end of the gallery
     * 
     * @param item - Item to add
     * @param p - Layout parameters
     */
    public void addItem(View item, ViewGroup.LayoutParams p) {
        p.width = mItemWidth;
        this.addItem(item, -1, p);
    }

    /**
     * Add an item to the gallery
     * 
     * @param item - Item to add
     * @param index - Position in the gallery, -1 for the end
     * @param p - Layout parameters
     */
    public void addItem(View item, int index, ViewGroup.LayoutParams p) {
        this.requestLayout();
        this.invalidate();

        mItemsContainer.addView(item, index, p);
    }

    /**
     * Fetch the width of an item view
     * 
     * @return - Item width
     */
    public int getItemWidth() {
        return mItemWidth;
    }

    /**
     * @return - The items container view
     */
    public LinearLayout getItemsContainer() {
        return mItemsContainer;
    }

    /**
     * Set the width of an item view
     * 
     * @param itemWidth - Item width
     */
    public void setItemWidth(int itemWidth) {
        mItemWidth = itemWidth;
        requestLayout();
    }

    /**
     * Set the percentage of the gap to the left of the active item. This is a number between 0-100
     * 
     * @param leftItemWidthPercentage - Percentage from 0-100
     */
    public void setLeftItemWidthPercentage(int leftItemWidthPercentage) {
        mLeftItemWidthPercentage = leftItemWidthPercentage;
        requestLayout();
    }

    /**
     * Stores the caller's listener for chaining instead of replacing the internal one.
     */
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        mOnTouchListener = l;
    }

    /**
     * Fetch the amount of items in this view
     * 
     * @return - Number of items in this view
     */
    public int getItemCount() {
        return mItemsContainer.getChildCount();
    }

    /**
     * Scroll to a specific item
     * 
     * @param item - Index number of the item to scroll to
     */
    public void scrollToItem(int item) {
        // Clamps the target index. Because the upper clamp comes before the negative check, an empty
        // gallery asked for item 0 ends at 0. An index at or past the count becomes the last item.
        int oldPage = mActiveItem;

        if (item >= this.getItemCount()) {
            item = this.getItemCount() - 1;
        }
        if (item < 0) {
            item = 0;
        }

        // Leaves part of the previous item visible. For example, 5% of 300 px is 15 px, so item 2
        // scrolls to 585.
        int leftGap = (int) (((float) mLeftItemWidthPercentage / 100) * mItemWidth);
        this.smoothScrollTo((int) (item * mItemWidth - leftGap), 0);
        mActiveItem = item;

        // The indicator is updated only when the active item actually changes.
        if (mItemIndicator != null && oldPage != item) {
            mItemIndicator.setCurrentPage(item);
        }
    }

    /**
     * With vertical scrolling supported, a handled move becomes sticky once it is more horizontal
     * than vertical and wider than the horizontal threshold. Parents are then asked not to
     * intercept, so an enclosing vertical scroller cannot take the gesture.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean ret;
        if (!mSupportVerticalScrolling) {
            ret = super.dispatchTouchEvent(ev);
        } else {
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                // Save initial touch position.
                mTouchX = ev.getX();
                mTouchY = ev.getY();
            }

            ret = super.dispatchTouchEvent(ev);
            if (ret) {
                if ((ev.getAction() == MotionEvent.ACTION_MOVE)
                        && (Math.abs(ev.getX() - mTouchX) > Math.abs(ev.getY() - mTouchY))
                        && (Math.abs(ev.getX() - mTouchX) > mScrollingThresholdHorizontal)) {

                    requestDisallowInterceptTouchEvent(true);
                }
            }
        }

        return ret;
    }

    /**
     * The direction is chosen once per gesture, on the first move. Vertical leaves the events to
     * children, while horizontal intercepts them and marks the gesture so the listener replays a
     * down. The direction is reset on a down only outside an intercepted gesture.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean ret = super.onInterceptTouchEvent(ev);

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            mTouchX = ev.getX();
            mTouchY = ev.getY();
            if (!mTouchEventIntercepted) {
                mScrollDirection = SCROLL_DIRECTION_UNKNOWN;
            }
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            chooseScrollDirection(ev);
        }

        if (mScrollDirection == SCROLL_DIRECTION_VERTICAL) {
            // Vertical scrolling: the events are not intercepted
            ret = false;
        } else if (mScrollDirection == SCROLL_DIRECTION_HORIZONTAL) {
            mTouchEventIntercepted = true;
            ret = true;
        }

        return ret;
    }

    /**
     * The direction stays fixed until it is reset to unknown. It counts as vertical only when dy
     * exceeds dx by more than the threshold, so small or diagonal moves are horizontal. Example at
     * density 2: the threshold is 20 px, and dx 5, dy 30 gives 25, which is vertical.
     */
    private int chooseScrollDirection(MotionEvent ev) {
        if (mScrollDirection != SCROLL_DIRECTION_UNKNOWN) {
            return mScrollDirection;
        }

        float dx = Math.abs(mTouchX - ev.getX());
        float dy = Math.abs(mTouchY - ev.getY());
        mScrollDirection = (dy - dx > mScrollingThresholdVertical) ? SCROLL_DIRECTION_VERTICAL
                : SCROLL_DIRECTION_HORIZONTAL;

        return mScrollDirection;
    }

    /**
     * Set the item indicator associated with this gallery
     * 
     * @param itemIndicator - HorizontalImageGalleryItemIndicator - Indicator
     */
    public void setItemIndicator(HorizontalImageGalleryItemIndicator itemIndicator) {
        // The page count is taken when the indicator is attached, so items added later are not
        // counted. itemIndicator must not be null.
        mItemIndicator = itemIndicator;
        itemIndicator.setPageCount(getItemCount());
        itemIndicator.setCurrentPage(mActiveItem);
    }

    /**
     * Fetch the item indicator associated with this gallery
     * 
     * @return HorizontalImageGalleryItemIndicator - Fetch the item indicator attached to this view
     */
    public HorizontalImageGalleryItemIndicator getItemIndicator() {
        return mItemIndicator;
    }

    /**
     * Reset the Gallery
     */
    public void reset() {
        // Item width and scroll position are left unchanged.
        mItemsContainer.removeAllViews();
        mActiveItem = 0;
        if (mItemIndicator != null) {
            mItemIndicator.reset();
        }
    }
}
