/*
 * Shows the indicators for one slice of pages, from a start index (inclusive) to an end index
 * (exclusive), as a horizontal row of unit views; the full list of pages can be split across
 * several such segments. setup must run first: it records the slice, builds one view holder per
 * unit and makes every unit transparent. After that, two streams of calls drive the row. Segment
 * calls fade the whole row in or out depending on which segment is current. Page calls cross-fade
 * the active and inactive icons of single units. When linking is on, the edge units stay visible
 * to bridge to a neighbouring segment.
 */
package com.facebook.dash.common.ui.custompageindicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.google.common.collect.ImmutableList;
import com.nineoldandroids.view.ViewHelper;

public class CustomPageIndicatorSegment extends LinearLayout {
    /**
     * One holder per page in the slice; holder i stands for page mStartAtPageIndex + i, and every
     * setup call replaces the array.
     */
    private CustomPageIndicatorUnitViewHolder[] mPageIndicatorUnitViewHolders;

    private int mSegmentIndex;
    private int mStartAtPageIndex; // inclusive
    private int mEndAtPageIndex; // exclusive

    /**
     * Holds -1 after setup, so the first setSelectedPageIndex call that falls in range is never
     * dropped as a duplicate.
     */
    private int mSelectedPageIndex;

    /*
     * The selected segment could be outside of the range of the current
     * segment, in which case this segment only shows its first/last indicator
     * to provide linkage between two segments.
     */
    private int mSelectedSegmentIndex;
    /**
     * True only when linking was requested and pages exist before this slice; the right flag works
     * the same way for pages after it.
     */
    private boolean mHasLeftLinkedIndicator;
    private boolean mHasRightLinkedIndicator;

    public CustomPageIndicatorSegment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Requires 0 <= start <= end <= units.size(), or subList throws. For example, with 10 units, a
     * slice of 4 to 8 and linking on, both linked flags are set; a slice of 0 to 4 sets only the
     * right one.
     */
    public void setup(int segmentIndex, ImmutableList<CustomPageIndicatorUnit> pageIndicatorUnits,
            int startAtPageIndexInclusive, int endAtPageIndexExclusive, boolean linkIndicators) {
        mSegmentIndex = segmentIndex;

        // Both selection caches are reset so that the next signals are not treated as repeats of
        // the values from an earlier slice.
        mSelectedPageIndex = -1;
        mSelectedSegmentIndex = -1;

        mStartAtPageIndex = startAtPageIndexInclusive;
        mEndAtPageIndex = endAtPageIndexExclusive;

        mHasLeftLinkedIndicator = linkIndicators && startAtPageIndexInclusive > 0;
        mHasRightLinkedIndicator = linkIndicators && endAtPageIndexExclusive < pageIndicatorUnits.size();

        buildView(pageIndicatorUnits.subList(startAtPageIndexInclusive, endAtPageIndexExclusive));

        requestLayout();

        // initially invisible until receiving the first signals
        hideAllPageIndicatorUnits();
    }

    public int getSegmentIndex() {
        return mSegmentIndex;
    }

    public int getStartAtPageIndex() {
        return mStartAtPageIndex;
    }

    public int getEndAtPageIndex() {
        return mEndAtPageIndex;
    }

    /**
     * Old children are removed first, so calling setup again does not stack rows. Each holder
     * starts unselected, with only the inactive icon showing.
     */
    private void buildView(ImmutableList<CustomPageIndicatorUnit> pageIndicatorUnits) {
        this.removeAllViews();

        mPageIndicatorUnitViewHolders = new CustomPageIndicatorUnitViewHolder[pageIndicatorUnits.size()];
        int i = 0;
        for (CustomPageIndicatorUnit pageIndicatorUnit : pageIndicatorUnits) {
            CustomPageIndicatorUnitViewHolder viewHolder = new CustomPageIndicatorUnitViewHolder(pageIndicatorUnit);
            viewHolder.setSelected(false);

            mPageIndicatorUnitViewHolders[i++] = viewHolder;
            addView(viewHolder.container);
        }
    }

    /**
     * Change the visibility of current segment while another segment is being
     * selected. The following (N=currentSegment) selecting segments need attention:
     * <ul>
     * <li>segment N-2: the first (left linked) indicator fades out
     * <li>segment N-1: fade out, keeping the left linked indicator visible
     * <li>segment N: fade in, keeping the right linked indicator visible
     * <li>segment N+1: the last (right linked) indicator fades in
     * </ul>
     */
    public void setSelectingSegmentProgress(int selectingIndex, float fraction) {
        // Only selecting indexes N-2 through N+1 affect this segment N. For N=3 the accepted
        // indexes are 1, 2, 3 and 4.
        if (selectingIndex < mSegmentIndex - 2 || selectingIndex >= mSegmentIndex + 2) {
            return;
        }

        // For example, at fraction 0.25 every unit gets alpha 0.25, and then the right linked unit
        // is forced back to 1.0.
        if (selectingIndex == mSegmentIndex) {
            showAllPageIndicatorUnits(fraction);
            if (mHasRightLinkedIndicator) {
                ViewHelper.setAlpha(
                        mPageIndicatorUnitViewHolders[mPageIndicatorUnitViewHolders.length - 1].container,
                        1.0f);
            }
        }
        // The row fades from 1 toward 0 while the first unit stays opaque as the link to the left.
        if (selectingIndex == mSegmentIndex - 1) {
            showAllPageIndicatorUnits(1.0f - fraction);
            if (mHasLeftLinkedIndicator) {
                ViewHelper.setAlpha(mPageIndicatorUnitViewHolders[0].container, 1.0f);
            }
        }
        // Only the last unit changes here. It fades in with the fraction and reaches full alpha
        // when the fraction is 1.
        if (selectingIndex == mSegmentIndex + 1 && mHasRightLinkedIndicator) {
            ViewHelper.setAlpha(
                    mPageIndicatorUnitViewHolders[mPageIndicatorUnitViewHolders.length - 1].container,
                    fraction);
        }
        if (selectingIndex == mSegmentIndex - 2 && mHasLeftLinkedIndicator) {
            ViewHelper.setAlpha(mPageIndicatorUnitViewHolders[0].container, 1.0f - fraction);
        }
    }

    /**
     * This is the settled counterpart of setSelectingSegmentProgress: it snaps alphas to 0 or 1.
     * Indexes outside N-2 to N+1 are ignored and are not stored. For N=3 and a selected index of
     * 4, every unit is hidden except the last one, if it is right linked. An index of 1 hides
     * every unit.
     */
    public void setSelectedSegmentIndex(int selectedIndex) {
        if (mSelectedSegmentIndex == selectedIndex || selectedIndex < mSegmentIndex - 2
                || selectedIndex >= mSegmentIndex + 2) {
            return;
        }

        mSelectedSegmentIndex = selectedIndex;

        if (selectedIndex == mSegmentIndex) {
            showAllPageIndicatorUnits();
        }
        if (selectedIndex == mSegmentIndex - 1) {
            hideAllPageIndicatorUnits();
            if (mHasLeftLinkedIndicator) {
                ViewHelper.setAlpha(mPageIndicatorUnitViewHolders[0].container, 1.0f);
            }
        }
        if (selectedIndex == mSegmentIndex + 1) {
            hideAllPageIndicatorUnits();
            if (mHasRightLinkedIndicator) {
                ViewHelper.setAlpha(
                        mPageIndicatorUnitViewHolders[mPageIndicatorUnitViewHolders.length - 1].container,
                        1.0f);
            }
        }
        if (selectedIndex == mSegmentIndex - 2) {
            hideAllPageIndicatorUnits();
        }
    }

    /**
     * Only alpha changes, so hidden units still take up layout space.
     */
    private void hideAllPageIndicatorUnits() {
        for (int i = 0; i < mPageIndicatorUnitViewHolders.length; i++) {
            ViewHelper.setAlpha(mPageIndicatorUnitViewHolders[i].container, 0.0f);
        }
    }

    private void showAllPageIndicatorUnits() {
        showAllPageIndicatorUnits(1.0f);
    }

    private void showAllPageIndicatorUnits(float alphaFraction) {
        for (int i = 0; i < mPageIndicatorUnitViewHolders.length; i++) {
            ViewHelper.setAlpha(mPageIndicatorUnitViewHolders[i].container, alphaFraction);
        }
    }

    /**
     * Change the visibility of current segment while another page is being
     * selected.
     */
    public void setSelectingPageProgress(int selectingIndex, float fraction) {
        // Accepts the page just before the slice (start-1) up to the last page in it. For a slice
        // of 4 to 8, selecting page 3 gives local index -1, so only unit 0 is set, to 1 -
        // fraction. Selecting page 7 sets unit 3 to the fraction and has no next unit to set.
        if (selectingIndex < mStartAtPageIndex - 1 || selectingIndex >= mEndAtPageIndex) {
            return;
        }

        int currentSelectingIndex = selectingIndex - mStartAtPageIndex;
        if (currentSelectingIndex >= 0) {
            mPageIndicatorUnitViewHolders[currentSelectingIndex].setSelectingProgress(fraction);
        }
        // The last unit has no right neighbour inside this segment. For an empty slice, the one
        // accepted index gives -1, and both branches are skipped.
        if (currentSelectingIndex < mPageIndicatorUnitViewHolders.length - 1) {
            mPageIndicatorUnitViewHolders[currentSelectingIndex + 1]
                    .setSelectingProgress(1.0f - fraction);
        }
    }

    /**
     * Index start-1 is accepted and stored, but it matches no unit, so every unit ends up
     * unselected.
     */
    public void setSelectedPageIndex(int selectedIndex) {
        if (mSelectedPageIndex == selectedIndex || selectedIndex < mStartAtPageIndex - 1
                || selectedIndex >= mEndAtPageIndex) {
            return;
        }

        mSelectedPageIndex = selectedIndex;

        for (int i = 0; i < mPageIndicatorUnitViewHolders.length; i++) {
            mPageIndicatorUnitViewHolders[i].setSelected(i + mStartAtPageIndex == mSelectedPageIndex);
        }
    }

    /**
     * Caches a unit's container and its two icons, looked up once through the unit's page type.
     */
    private static class CustomPageIndicatorUnitViewHolder {
        public final View container;
        public final View iconActive;
        public final View iconInactive;

        private CustomPageIndicatorUnitViewHolder(CustomPageIndicatorUnit pageIndicatorUnit) {
            // The unit is used as a raw type, so the page type comes back as Object and is passed
            // straight back to the three getters.
            Object pageType = pageIndicatorUnit.getPageType();
            container = pageIndicatorUnit.getPageIndicatorContainerView(pageType);
            iconActive = pageIndicatorUnit.getPageIndicatorActiveIconView(pageType);
            iconInactive = pageIndicatorUnit.getPageIndicatorInactiveIconView(pageType);
        }

        public void setSelected(boolean selected) {
            setSelectingProgress(selected ? 1.0f : 0.0f);
        }

        /**
         * Progress 0 hides the active icon (GONE) and leaves the inactive icon at full alpha;
         * progress 1 does the reverse. A value such as 0.3 keeps both icons visible, with active
         * at 0.3 and inactive at 0.7. The comparison is exact, so only the exact end values hide
         * an icon.
         */
        public void setSelectingProgress(float progress) {
            iconActive.setVisibility(Float.compare(progress, 0) == 0 ? View.GONE : View.VISIBLE);
            iconInactive.setVisibility(Float.compare(progress, 1) == 0 ? View.GONE : View.VISIBLE);

            ViewHelper.setAlpha(iconActive, progress);
            ViewHelper.setAlpha(iconInactive, 1.0f - progress);
        }
    }
}
