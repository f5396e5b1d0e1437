/*
 * Draws page indicator units for a ViewPager, split into segments that each hold as many units as
 * fit in 62.5% of the screen width. It shifts itself sideways through its FrameLayout left margin
 * by twice the width of the segments before the current one. setup builds the segments from a list
 * of units, using the head segment from the layout for the first chunk and inflating the rest into
 * the tail container. Page change callbacks feed two paths: scroll offsets drive
 * setSelectingPageProgress, which slides between segments, while a selection is committed through
 * setSelectedPageIndex only when the pager is idle.
 */
package com.facebook.dash.common.ui.custompageindicator;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.R;
import com.facebook.debug.log.BLog;
import com.facebook.inject.FbInjector;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

public class CustomPageIndicator extends RelativeLayout implements ViewPager.OnPageChangeListener {
  private static final Class<?> TAG = CustomPageIndicator.class;
  private static final float MAX_PAGE_INDICATOR_TO_SCREEN_WIDTH_RATIO = 0.625f;

  /**
   * Negative sum of the widths of the segments before the selecting segment; it is doubled when
   * written to the left margin.
   */
  private int mSegmentPositionOffset;
  private final LayoutInflater mInflater;
  private final int mMaxPagesPerSegment;
  private int mScrollState = ViewPager.SCROLL_STATE_IDLE;

  /**
   * Last page reported by onPageSelected, committed once the pager is idle; it is 0 before any
   * report.
   */
  private int mScrollingSelectedPageIndex;
  /**
   * A value of -1 means nothing is selected; buildView resets it to -1 so the following
   * setSelectedPageIndex call is not skipped as unchanged.
   */
  private int mSelectedPageIndex = -1;
  private int mSelectedSegmentIndex = -1;
  private int mSelectingSegmentIndex = -1;

  private ViewGroup mTailSegmentsContainer;
  private ImmutableList<CustomPageIndicatorUnit> mPageIndicatorUnits;
  private CustomPageIndicatorSegment mHeadSegment;
  private List<CustomPageIndicatorSegment> mSegments = Lists.newArrayList();

  public CustomPageIndicator(Context context, AttributeSet attrs) {
    super(context, attrs);

    FbInjector injector = FbInjector.get(context);
    mInflater = injector.getInstance(LayoutInflater.class);
    mMaxPagesPerSegment = getOptimalPagesPerSegment();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();

    mHeadSegment = (CustomPageIndicatorSegment) findViewById(R.id.head_segment);
    mTailSegmentsContainer = (ViewGroup) findViewById(R.id.tail_segments_container);
  }

  /**
   * Renders the custom page indicator with a list of units.
   */
  public void setup(ImmutableList<CustomPageIndicatorUnit> indicatorUnits) {
    mPageIndicatorUnits = indicatorUnits;
    buildView();
    requestLayout();
  }

  /**
   * Renders the custom page indicator with a total number of pages indicator unit.
   */
  public void setup(int pageCount) {
    ImmutableList.Builder<CustomPageIndicatorUnit> builder = ImmutableList.builder();
    for (int i = 0; i < pageCount; i++) {
      builder.add(new CustomPageIndicatorUnit.SimpleCustomPageIndicatorUnit(getContext()));
    }
    setup(builder.build());
  }

  private int getOptimalPagesPerSegment() {
    Resources res = getResources();
    DisplayMetrics metrics = res.getDisplayMetrics();
    int screenWidth = metrics.widthPixels;
    int indicatorUnitWidth = res.getDimensionPixelSize(R.dimen.page_indicator_icon_size) +
        res.getDimensionPixelSize(R.dimen.page_indicator_spacer_width) * 2;
    // Example: a 1080 pixel screen with 40 pixel icons and 8 pixel spacers gives 1080 * 0.625 / 56
    // = 12.05, so 12 pages per segment.
    return (int) (screenWidth * MAX_PAGE_INDICATOR_TO_SCREEN_WIDTH_RATIO / indicatorUnitWidth);
  }

  private void buildView() {
    // Rebuilding drops the inflated tail segments, while the head segment is reused for the first
    // chunk.
    mTailSegmentsContainer.removeAllViews();
    mSegments.clear();

    int pageCount = mPageIndicatorUnits.size();
    int pageStartIndex = 0;
    int segmentIndex = 0;
    while (pageStartIndex < pageCount) {
      // Example: 30 pages at 12 per segment give segments 0 to 2, covering pages 0-11, 12-23 and
      // 24-29.
      int pageEndIndex = Math.min(pageStartIndex + mMaxPagesPerSegment, pageCount);

      final CustomPageIndicatorSegment segment;
      if (pageStartIndex == 0) {
        segment = mHeadSegment;
      } else {
        segment = (CustomPageIndicatorSegment) mInflater.inflate(
            R.layout.custom_page_indicator_segment, null);
        mTailSegmentsContainer.addView(segment);
      }

      boolean showLinkedIndicators = true;
      segment.setup(segmentIndex, mPageIndicatorUnits, pageStartIndex, pageEndIndex, showLinkedIndicators);
      mSegments.add(segment);

      pageStartIndex = pageEndIndex;
      segmentIndex++;
    }

    // We need to force re-render the indicators so just reset the member
    // variables first.
    int newSelectedPageIndex = Math.max(0, Math.min(mPageIndicatorUnits.size() - 1, mSelectedPageIndex));
    mSelectedPageIndex = -1;
    mSelectedSegmentIndex = -1;

    setSelectedPageIndex(newSelectedPageIndex);
  }

  private int getSegmentIndexForPageIndex(int pageIndex) {
    // Before setup there are no units, and -1 tells callers to skip segment work.
    if (mPageIndicatorUnits == null) {
      return -1;
    }

    if (pageIndex < 0 || pageIndex >= mPageIndicatorUnits.size()) {
      BLog.d(TAG, "getSegmentIndexForPageIndex(pageIndex): Invalid page index: " + pageIndex);
      pageIndex = Math.max(0, Math.min(mPageIndicatorUnits.size() - 1, pageIndex));
    }

    // Example: with 12 pages per segment, page 25 falls in segment 2.
    return pageIndex / mMaxPagesPerSegment;
  }

  private void setSelectingPageProgress(int pageIndex, float selectingProgress) {
    int newSelectingSegmentIndex = getSegmentIndexForPageIndex(pageIndex);
    if (newSelectingSegmentIndex >= 0) {
      setSelectingSegmentIndex(newSelectingSegmentIndex);

      CustomPageIndicatorSegment segment = mSegments.get(newSelectingSegmentIndex);

      // We always set the progress on the segment that pageIndex is in,
      // regardless of its endAtPageIndex.
      segment.setSelectingPageProgress(pageIndex, selectingProgress);

      // Only from the last page of a segment does a scroll cross into the next segment, so only
      // then is the progress spread to every segment and the indicator slid between segment
      // offsets.
      if (pageIndex >= segment.getEndAtPageIndex() - 1) {
        for (CustomPageIndicatorSegment iterSegment : mSegments) {
          iterSegment.setSelectingPageProgress(pageIndex, selectingProgress);
          iterSegment.setSelectingSegmentProgress(newSelectingSegmentIndex, selectingProgress);
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
        // Example: on page 11 of segment 0 (offset 0, width 300) with positionOffset 0.25,
        // progress is 0.75 and the margin is (0 - 75) * 2 = -150; progress 0 gives -600, twice the
        // next segment's offset.
        params.leftMargin = (int) (mSegmentPositionOffset - segment.getWidth() * (1 - selectingProgress)) * 2;
        setLayoutParams(params);
        getParent().requestLayout();
      }
    }
  }

  public void setSelectedPageIndex(int pageIndex) {
    // Equal indices are ignored; the page is stored even when no segment is found, so a later
    // buildView can clamp and apply it.
    if (mSelectedPageIndex != pageIndex) {
      mSelectedPageIndex = pageIndex;

      int newSelectedSegmentIndex = getSegmentIndexForPageIndex(pageIndex);
      if (newSelectedSegmentIndex >= 0) {
        setSelectedSegmentIndex(newSelectedSegmentIndex);
        for (CustomPageIndicatorSegment segment : mSegments) {
          segment.setSelectedPageIndex(pageIndex);
        }
      }
    }
  }

  private void setSelectingSegmentIndex(int newSelectingSegmentIndex) {
    if (newSelectingSegmentIndex != mSelectingSegmentIndex) {
      mSelectingSegmentIndex = newSelectingSegmentIndex;
      int offset = 0;
      for (CustomPageIndicatorSegment segment : mSegments) {
        // mSegments is in segment order, so the loop sums only the segments before the new one;
        // widths are 0 before layout.
        if (segment.getSegmentIndex() >= newSelectingSegmentIndex) {
          break;
        }
        offset -= segment.getWidth();
      }
      mSegmentPositionOffset = offset;
    }
  }

  private void setSelectedSegmentIndex(int newSelectedSegmentIndex) {
    if (newSelectedSegmentIndex != mSelectedSegmentIndex) {
      mSelectedSegmentIndex = newSelectedSegmentIndex;
      // Keeps the selecting offset in step with the committed segment before the margin uses it.
      setSelectingSegmentIndex(newSelectedSegmentIndex);
      for (CustomPageIndicatorSegment segment : mSegments) {
        segment.setSelectedSegmentIndex(newSelectedSegmentIndex);
      }
      // The cast requires the parent to be a FrameLayout.
      FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
      params.leftMargin = mSegmentPositionOffset * 2;
      setLayoutParams(params);
      getParent().requestLayout();
    }
  }

  // OnPageChangeListener

  @Override
  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    // positionOffset grows as the pager moves from position toward position + 1, so progress runs
    // from 1 down to 0.
    setSelectingPageProgress(position, 1 - positionOffset);
  }

  @Override
  public void onPageSelected(int position) {
    mScrollingSelectedPageIndex = position;
    // A selection reported mid-scroll waits for the idle state, while one reported when already
    // idle is committed at once.
    updatePageIndexIfNecessary(mScrollState);
  }

  @Override
  public void onPageScrollStateChanged(int state) {
    mScrollState = state;
    // Reaching idle commits the last page from onPageSelected, or page 0 if none was reported.
    updatePageIndexIfNecessary(mScrollState);
  }

  private void updatePageIndexIfNecessary(int scrollState) {
    if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
      setSelectedPageIndex(mScrollingSelectedPageIndex);
    }
  }
}
