package com.facebook.pager;

import com.facebook.pager.renderers.PagerViewRenderer;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringConfig;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * PagerViewController takes a PagerViewDataAdapter, a PagerViewRenderer and a Spring,
 * and renders the adapter's data based off of the Spring's position.
 */
public class PagerViewController<T> {

  /**
   * A ScrollState is particular to a Controller as it is a 1-to-1 map between a spring and its
   * current state.
   */
  public static enum ScrollState {
    DRAGGING,
    SETTLING,
    IDLE,
  }

  // Ratio applied to drags that go past the offset bounds
  @VisibleForTesting static final float OUT_OF_BOUNDS_DRAG_SLIP_RATIO = 0.25f;

  /**
   * The center page switches to the next one once the buffer window start is more than this
   * fraction of a page past a page boundary.
   */
  private static final float PROGRESS_RATIO_TO_UPDATE_SELECTED_PAGE_AFTER = 0.5f;

  // Buffer data is used to keep track of what views to render and where to offset them.
  private final float[] mBufferWindow = new float[]{0f, 0f};

  // Bookkeeping data is used to keep track of the existing views so they
  // can be recycled by the implementation of the PagerViewRenderer
  private final List<RenderInfo<T, Void>> mRecycleList = Lists.newArrayList();
  private final List<RenderInfo<T, Void>> mRenderList = Lists.newArrayList();
  private final List<RenderInfo<T, Void>> mPriorRenderList = Lists.newArrayList();

  // These indices are used to keep track of the buffer sizes and locations.
  private int mUsedBufferSize;

  // These allow us to keep track of the data stored in the center of the content area
  private int mCurrentRawDataIndex;
  private int mCurrentWrappedDataIndex;
  private T mCurrentDataObject;

  private final float mPageWidth;
  private final float mViewPortLeft;
  private final float mViewPortRight;
  private final float mPageHeight;
  private float mCurrentOffset;


  // CarouselModel is allowed to scroll infinitely; no edges.
  private boolean mCarouselModeEnabled;

  // We will track the idle offset before a gesture so that we can see if a fling has started
  // from the idle state and the offset has changed enough to warrant dispatching a fling event
  private float mIdleOffsetPreGesture;

  private final Spring mSpring;
  private final PagerViewControllerSpringListener mSpringListener;
  private final PagerViewFilteringDataAdapter<T> mPagerViewDataAdapter;
  private final PagerDataSetObserver<T> mAdapterDataSetObserver;
  private ScrollState mScrollState;
  private PagerViewRenderer<T> mPagerViewRenderer;

  private final int mMustBufferSize;
  private final int mIdleBufferSize;
  private final int mBufferSize;
  private float mTranslatedOffset;
  private boolean mIsPaused = false;
  private boolean mStrictModeEnabled;
  private ImmutableList<PagerViewControllerListener<T>> mListeners;

  private final float mProgressPixelsToUpdateSelectedPageAfter;

  /**
   * Parallel arrays filled by updateBufferIndices. Only the first mUsedBufferSize slots are
   * current.
   */
  private final int[] mWrappedBufferIndices;
  private final int[] mRawBufferIndices;

  /**
   * Raw indices buffered during the last IDLE update. While dragging or settling, these pages keep
   * rendering even outside the shrunk window.
   */
  private final int[] mLastIdleBufferRawIndices;

  public PagerViewController(
      PagerViewDataAdapter<T> agnosticAdapter,
      PagerViewRenderer<T> agnosticRenderer,
      Spring spring,
      float pageWidth,
      float pageHeight,
      int mustHaveBuffer,
      int idleBuffer,
      boolean carouselModeEnabled) {

    mPagerViewDataAdapter = new PagerViewFilteringDataAdapter<T>(agnosticAdapter);
    mPagerViewRenderer = agnosticRenderer;

    // Set up the spring
    mSpring = spring;
    mSpringListener = new PagerViewControllerSpringListener();
    mSpring.addListener(mSpringListener);

    // Initialize the buffer sizes
    mIdleBufferSize = idleBuffer;
    mMustBufferSize = mustHaveBuffer;
    mBufferSize = mIdleBufferSize + mMustBufferSize;

    // Initialize the content size based on how large the client wants the content available height
    // and width to be.
    mPageWidth = pageWidth;
    mViewPortLeft = 0;

    // Offset the right side of the viewport by 1 pixel in order to keep the
    // views that are bordering the original viewport from rendering.
    mViewPortRight = mPageWidth - 1;

    mPageHeight = pageHeight;

    // Carousel Mode Enables auto-wrapping and endless scrolling to both sides.
    mCarouselModeEnabled = carouselModeEnabled;

    // For a 1080 px page this is 540. See notifyListenersOfSelectionChange.
    mProgressPixelsToUpdateSelectedPageAfter = mPageWidth * PROGRESS_RATIO_TO_UPDATE_SELECTED_PAGE_AFTER;

    // The window is (2 * mBufferSize + 1) pages wide, and when the offset sits mid-page it
    // overlaps one more page. With a buffer of 2 that is 6 slots.
    int maxNumberOfPagesInBuffer = mBufferSize * 2 + 1 + 1;
    mWrappedBufferIndices = new int[maxNumberOfPagesInBuffer];
    mRawBufferIndices = new int[maxNumberOfPagesInBuffer];
    mLastIdleBufferRawIndices = new int[maxNumberOfPagesInBuffer];

    mListeners = ImmutableList.of();

    mAdapterDataSetObserver = new PagerDataSetObserver<T>() {
      @Override
      public void onChanged() {
        // Nothing to do; the data set keeps its shape.
      }

      @Override
      public void onInvalidated() {
        // everything has changed;
        // we have to reset the whole thing.
        refreshAtOffset(0f);
      }

      @Override
      public void onDataRemovedAtIndices(
          PagerViewDataAdapter<T> adapter,
          ImmutableList<Integer> indices) {

        // There may be a change to the current index as the the resident element gets shifted as the
        // spring is 'blocking' and tied to the specific element spatially not as a index in the data set
        // if 3 of the top 5 elements are removed from the top 5 elements then the element that is now center
        // has shifted from index 2 to index 0.

        float priorTranslation = getCurrentOffset();
        float newTranslation = priorTranslation;
        // Each removed index at or before the center page shifts the center one page back. With
        // the center at index 4 and indices [0, 2, 6] removed, the offset moves back two pages.
        final int priorCenterElementIndex = PagerViewController.this.getIndexFromOffset(priorTranslation);
        for (int i = 0; i < indices.size(); i++) {
          if (indices.get(i) <= priorCenterElementIndex) {
            newTranslation -= mPageWidth;
          }
        }

        // Only re-render when the center actually shifted.
        if (newTranslation != priorTranslation) {
          refreshAtOffset(newTranslation);
        }
      }
    };

    // destroy() unregisters this observer.
    mPagerViewDataAdapter.registerObserver(mAdapterDataSetObserver);

    // No listeners exist yet, so no callbacks fire. The offset is already 0, so the forced flag is
    // what makes the first render happen.
    setScrollState(ScrollState.IDLE);
    setCurrentOffset(0f, true);
  }

  /**
   * While paused, every offset update is dropped, forced ones included. resume() does not
   * re-render by itself.
   */
  public void pause() {
    mIsPaused = true;
  }

  public void resume() {
    mIsPaused = false;
  }

  public void destroy() {
    mPagerViewDataAdapter.unregisterObserver(mAdapterDataSetObserver);
    mSpring.removeListener(mSpringListener);
  }

  public void setStrictModeEnabled(boolean enabled) {
    mStrictModeEnabled = enabled;
  }

  private float getMinimumOffset() {
    return mCarouselModeEnabled ? -Float.MAX_VALUE : 0f;
  }

  @VisibleForTesting
  float getMaximumOffset() {
    // The non-carousel maximum is the start of the last page: 5 items of 100 px give 400. An empty
    // adapter gives 0.
    return (mCarouselModeEnabled ? Float.MAX_VALUE : Math.max((mPagerViewDataAdapter.getCount() - 1) * mPageWidth, 0f));
  }

  public float getCurrentOffset() {
    return mCurrentOffset;
  }

  public int getCurrentWrappedDataIndex() {
    return mCurrentWrappedDataIndex;
  }

  public int getCurrentRawDataIndex() {
    return mCurrentRawDataIndex;
  }

  public T getCurrentDataObject() {
    return mCurrentDataObject;
  }

  public ScrollState getScrollState() {
    return mScrollState;
  }

  public float getPageWidth() {
    return mPageWidth;
  }

  public float getPageHeight() {
    return mPageHeight;
  }

  @VisibleForTesting
  float[] getBufferWindow() {
    return mBufferWindow;
  }

  @VisibleForTesting
  int[] getWrappedBufferIndices() {
    return mWrappedBufferIndices;
  }

  /**
   * This changes the offset bounds from the next check on. Nothing is re-rendered here.
   */
  public void setCarouselModeEnabled(boolean isCarouselMode) {
    mCarouselModeEnabled = isCarouselMode;
  }

  public void setSpringConfig(SpringConfig springConfig) {
    mSpring.setSpringConfig(springConfig);
  }

  public PagerViewController setPagerViewRenderer(PagerViewRenderer<T> newPagerViewRenderer) {
    mPagerViewRenderer = newPagerViewRenderer;
    return this;
  }

  public void touchStart() {
    // Only a gesture that begins at rest records the baseline offset used by the fling callbacks
    // in nextPage and priorPage.
    if (getScrollState().equals(ScrollState.IDLE)) {
      // If I was idle when the touch down hit, record my current state so
      // that I can see if I need to fire any callbacks to my listeners.
      mIdleOffsetPreGesture = mCurrentOffset;
    }
    // Leaving SETTLING stops onSpringUpdate from forwarding spring values, so the finger takes
    // over from any running animation.
    setScrollState(ScrollState.IDLE);
    mSpring.setAtRest();
  }

  /**
   * Call this from your content views onScrolled handler
   * so that you can scroll by the supplied distance (in pixels)
   *
   * @param distanceX the distance to scroll by
   */
  public void dragBy(float distanceX) {
    setScrollState(ScrollState.DRAGGING);
    float newDistance = distanceX;
    // Bounds are checked on the unscaled target. A 40 px drag past an edge moves only 10 px.
    // Carousel mode has no edges.
    if (!mCarouselModeEnabled && !isWithinOffsetBounds(mCurrentOffset + distanceX)) {
      newDistance = OUT_OF_BOUNDS_DRAG_SLIP_RATIO * distanceX;
    }
    // The state is DRAGGING, so the public overload accepts out-of-bounds offsets.
    setCurrentOffset(mCurrentOffset + newDistance);
  }

  /**
   * Call this from your content views onTouchEnd
   * handler so that the tracked horizontal velocity is available.
   *
   * @param velocityX the horizontal velocity at the end of the touch
   */
  public void touchEnd(float velocityX) {
    final boolean isFlinging = velocityX != 0f;

    if (!isFlinging) {
      // Without velocity, settle onto the current center page, which the half-page rule in
      // notifyListenersOfSelectionChange already picked.
      goToRawPage(mCurrentRawDataIndex, 0f);
    } else {
      // Positive velocity moves to the prior page, negative to the next page.
      if (velocityX > 0) {
        priorPage(velocityX, 1);
      } else if (velocityX < 0) {
        nextPage(velocityX, 1);
      }
    }
  }

  /**
   * Jump right to a a page without an animated settle.
   *
   * This is good for on changed events in your adapter
   */
  public void goToRawPageWithoutAnimation(int rawIndex) {
    float rawOffset = rawIndex * mPageWidth;
    springTo(rawOffset, 0, false);
  }

  /**
   * Call this method to animate to a existing page.
   *
   * @param rawIndex     The raw index to go to
   * @param velocityHint An initial value for velocity to settle to that page at.
   */
  public void goToRawPage(int rawIndex, float velocityHint) {
    float rawOffset = rawIndex * mPageWidth;
    springTo(rawOffset, velocityHint, true);
  }

  /**
   * Call this method to programmatically cause the horizontal
   * scrollable content area to animate towards the page that
   * is numberOfPages after the current page.
   * The caller can pass in a non-zero velocity hint to start the animation with.
   */
  public void nextPage(float velocityHint, int numberOfPages) {
    int realNumberOfPages = (mTranslatedOffset < 0) ? numberOfPages - 1 : numberOfPages;

    // we need to take any previously applied offset into account
    // and run the remaining offset.
    float destinationOffset = -mTranslatedOffset + mPageWidth * realNumberOfPages;

    // mTranslatedOffset is how far the view sits past its page boundary. With 100 px pages, offset
    // 250 and one page, the target is 250 - 50 + 100 = 300.
    float newOffset = mCurrentOffset + destinationOffset;

    springTo(newOffset, velocityHint, true);

    // This compares the unclamped target with the offset recorded at touchStart. springTo clamps
    // only its own copy.
    if (newOffset != mIdleOffsetPreGesture) {
      for (PagerViewControllerListener<T> listener : mListeners) {
        listener.onFlingToNextPage(this);
      }
    }
  }

  /**
   * Call this method to programmatically cause the horizontal
   * scrollable content area to animate towards the page that
   * is numberOfPages before the current page.
   * The caller can pass in a non-zero velocity hint to start the animation with.
   */
  public void priorPage(float velocityHint, int numberOfPages) {
    int realNumberOfPages = (mTranslatedOffset <= 0) ? numberOfPages + 1 : numberOfPages;

    // With 100 px pages, offset 250 and one page, the overflow is 50 and the destination is 50.
    // The target is 200, the start of the current page. At rest on 200 the target is 100.
    float remainingOverflow = mPageWidth - mTranslatedOffset;
    float destinationOffset = realNumberOfPages * mPageWidth - remainingOverflow;
    float newOffset = mCurrentOffset - destinationOffset;

    springTo(newOffset, velocityHint, true);

    if (newOffset != mIdleOffsetPreGesture) {
      for (PagerViewControllerListener<T> listener : mListeners) {
        listener.onFlingToPriorPage(this);
      }
    }
  }

  /**
   * Call this to force the renderer to update what it is showing.
   */
  public void refresh() {
    float targetOffset = mCurrentOffset;
    // Only the lower bound is applied here. An offset past the last page is kept.
    if (!mCarouselModeEnabled) {
      targetOffset  = Math.max(mCurrentOffset, 0);
    }
    setCurrentOffset(targetOffset, true);
  }

  /**
   * Call this after you modify the data source or change the recycle pool
   * to cause the controller to recompute offsets and render the changes
   * in the specific offset.
   *
   * @param offset to refresh the renderer at.
   */
  public void refreshAtOffset(float offset) {
    setCurrentOffset(offset, true);
  }

  /**
   * Call this to move the controller to a new center offset.
   * offset values based on the page boundary pixels.
   * <p/>
   * Use goToRawPageWithoutAnimation() to set the offset
   * to a specific viewpager page.  Note that this could
   * change the state of the viewpager abruptly.
   *
   * @param newOffset to go to
   */
  public void setCurrentOffset(float newOffset) {
    // Out-of-bounds offsets are accepted only while dragging or settling. Otherwise the call is
    // dropped without rendering or listener callbacks.
    if (isWithinOffsetBounds(newOffset) ||
        (mScrollState == ScrollState.SETTLING || mScrollState == ScrollState.DRAGGING)) {
      setCurrentOffset(newOffset, false);
    } else {
      // The content is trying to set the next offset point for rendering.  Since that
      // offset is out of bounds then we return now without updating the state and
      // notifying the listeners.
    }
  }

  private void setCurrentOffset(float newOffset, boolean ignoreRoundingFacility) {
    if (mIsPaused) {
      return;
    }

    // Offsets are kept in whole pixels, so 249.6 becomes 250.
    final float roundedOffset = Math.round(newOffset);

    // An unforced update that rounds to the current offset does nothing.
    if (!ignoreRoundingFacility && roundedOffset == mCurrentOffset) {
      return;
    }

    // Every render and recycle call of this update happens between beginTransaction and
    // endTransaction.
    mPagerViewRenderer.beginTransaction();
    final float priorCurrentOffset = mCurrentOffset;
    mCurrentOffset = roundedOffset;

    boolean canRender = false;
    boolean shouldRetry;
    // If a page throws while rendering, its data set position is excluded in the filtering adapter
    // and the whole layout is recomputed without it.
    do {
      shouldRetry = false;
      updateForCurrentOffset();
      for (int renderIdx = 0; renderIdx < mRenderList.size(); renderIdx++) {
        RenderInfo<T, Void> renderInfo = mRenderList.get(renderIdx);
        try {
          T dataObject = renderInfo.getDataObject();
          float offset = renderInfo.getOffset();
          int position = renderInfo.getPosition();
          float width = renderInfo.getWidth();
          float height = renderInfo.getHeight();
          // Edges are inclusive. With 100 px pages, a page at -99 is visible through its right
          // edge 0; a page at -100 or at 100 is not.
          float leftEdge = offset;
          float rightEdge = offset + mPageWidth - 1;

          // We take the left and right edges and check to see if they are visible
          // to the viewport.  This is ok because, our RenderList ensures that the
          // views are jammed right up against each other.
          final boolean isVisible =
              (leftEdge >= mViewPortLeft && leftEdge <= mViewPortRight) ||
                  (rightEdge <= mViewPortRight && rightEdge >= mViewPortLeft);

          mPagerViewRenderer.render(dataObject, position, offset, width, height, isVisible);
          canRender = true;
        } catch (Throwable e) {
          // Strict mode rethrows instead of excluding the item.
          if (mStrictModeEnabled) {
            throw new RuntimeException(e);
          }

          mPagerViewDataAdapter.addExcludedIndex(renderInfo.getDataSetPosition());
          shouldRetry = true;
          break;
        }
      }

      // Recycling runs after every pass, including a pass that broke off on a failure.
      for (int recycleIdx = 0; recycleIdx < mRecycleList.size(); recycleIdx++) {
        RenderInfo<T, Void> renderInfo = mRecycleList.get(recycleIdx);
        mPagerViewRenderer.recycle(renderInfo.getDataObject(), renderInfo.getPosition());
      }
    } while (shouldRetry);

    // The selection only updates if at least one page rendered in some pass.
    if (canRender) {
      notifyListenersOfSelectionChange();
    }

    mPagerViewRenderer.endTransaction();

    // Listeners get the prior offset and are called after the transaction ends.
    for (int i = 0; i < mListeners.size(); i++) {
      PagerViewControllerListener<T> listener = mListeners.get(i);
      listener.onScrollOffsetChanged(this, priorCurrentOffset);
    }
  }

  /**
   * A helper method that indicates whether the given offset
   * is within the minimum and maximum offset values.
   *
   * @param offset The offset to test
   * @return Whether or not the offset is within the bounds.
   */
  private boolean isWithinOffsetBounds(float offset) {
    return offset >= getMinimumOffset() && offset <= getMaximumOffset();
  }

  private void setScrollState(ScrollState newScrollState) {
    if (newScrollState != mScrollState) {
      ScrollState priorScrollState = mScrollState;
      mScrollState = newScrollState;
      for (int i = 0; i < mListeners.size(); i++) {
        PagerViewControllerListener<T> listener = mListeners.get(i);
        listener.onScrollStateChanged(this, priorScrollState);
      }
    }
  }

  /**
   * This function uses the current buffer window to figure out which entities
   * should be in the view port and then properly computes the offsets so that
   * they show up in the right place.
   */
  private void updateForCurrentOffset() {

    // The window must be updated before the indices, which are derived from its start.
    updateBufferWindow();
    updateBufferIndices();

    // Before the render list gets cleared in the next step,
    // we have to put all the elements that were on screen into the mPriorRenderList.
    while (mPriorRenderList.size() > 0) {
      // RenderInfos from two updates ago go back to their pool. The last render list then becomes
      // the prior list.
      mPriorRenderList.remove(0).release();
    }

    while (mRenderList.size() > 0) {
      mPriorRenderList.add(mRenderList.remove(0));
    }


    // With an empty adapter the indices are left stale, and the wrappedIndex < count check below
    // skips them all.
    if (mUsedBufferSize > 0) {
      float offset = 0f;
      float restPosition = (mRawBufferIndices[0] * mPageWidth);
      float actualPosition = mBufferWindow[0];
      mTranslatedOffset = (actualPosition - restPosition);
      // This is the screen offset of the first buffered page. With a buffer of 2, 100 px pages and
      // offset 250, the window starts at 50 and the first page sits at -250. Page 2 then sits at
      // -50 and page 3 at 50.
      offset =  -mTranslatedOffset - (mBufferSize * mPageWidth);

      for (int i = 0; i < mUsedBufferSize; i++) {

        final int wrappedIndex = mWrappedBufferIndices[i];
        final int rawIndex = mRawBufferIndices[i];

        final float effectiveOffset = offset + (i * mPageWidth);

        if (wrappedIndex < mPagerViewDataAdapter.getCount() && shouldRenderRawIndex(rawIndex)) {

          T dataValue = mPagerViewDataAdapter.getItem(wrappedIndex);
          RenderInfo<T, Void> renderInfo = RenderInfo.allocate();
          renderInfo
              .setDataObject(dataValue)
              .setDataSetPosition(wrappedIndex)
              .setPosition(rawIndex)
              .setWidth(mPageWidth)
              .setHeight(mPageHeight)
              .setOffset(effectiveOffset);
          mRenderList.add(renderInfo);
        }
      }
    }

    // Pages rendered last time but not this time are recycled.
    mRecycleList.clear();
    mRecycleList.addAll(mPriorRenderList);
    mRecycleList.removeAll(mRenderList);
  }

  private boolean shouldRenderRawIndex(int rawPosition) {
    // Outside carousel mode, indices past either end of the data are never rendered.
    if (!mCarouselModeEnabled && (rawPosition < 0 || rawPosition >= mPagerViewDataAdapter.getCount())) {
      return false;
    }

    float rawOffset = rawPosition * mPageWidth;
    float min;
    float max;
    boolean wasInIdle = false;
    // While dragging or settling, the idle buffer is dropped from both ends of the window. Pages
    // buffered during the last idle update are the exception.
    if (mScrollState != ScrollState.IDLE) {
      min = mBufferWindow[0] + (mIdleBufferSize * mPageWidth);
      max = mBufferWindow[1] - (mIdleBufferSize * mPageWidth);

      for (int i = 0; i < mLastIdleBufferRawIndices.length; i++) {
        if (rawPosition == mLastIdleBufferRawIndices[i]) {
          wasInIdle = true;
        }
      }

    } else {
      min = mBufferWindow[0];
      max = mBufferWindow[1];
    }
    float rightEdge = rawOffset + mPageWidth;


    // A page renders if either of its edges falls within [min, max].
    return wasInIdle ||
        (rawOffset >= min && rawOffset <= max) ||
        (rightEdge <= max && rightEdge >= min);
  }

  /**
   * Updates the buffer window.  The buffer window is the information about the base index and
   * the number of pages to display centered about and including the buffer view
   */
  private void updateBufferWindow() {
    // The window covers mBufferSize pages on each side plus the current page. A buffer of 2, 100
    // px pages and offset 250 give [50, 550].
    mBufferWindow[0] = mCurrentOffset - (mBufferSize * mPageWidth);
    mBufferWindow[1] = mCurrentOffset + (mBufferSize * mPageWidth) + mPageWidth;
  }

  private void updateBufferIndices() {
    int entityCount = mPagerViewDataAdapter.getCount();
    // Returning early also keeps wrapIndex from dividing by zero.
    if (entityCount == 0) {
      return;
    }

    int rawIndex = getIndexFromOffset(mBufferWindow[0]);
    for (int i = 0; i < mWrappedBufferIndices.length; i++) {

      final float rawOffset = rawIndex * mPageWidth;
      // Stop at the first page that starts at or after the window end. [50, 550] fills raw indices
      // 0 to 5, while [0, 500] fills only 0 to 4.
      if (!(rawOffset < mBufferWindow[1])) {
        break;
      }

      mRawBufferIndices[i] = rawIndex;

      if (mScrollState == ScrollState.IDLE) {
        mLastIdleBufferRawIndices[i] = rawIndex;
      }

      mWrappedBufferIndices[i] = wrapIndex(rawIndex);

      mUsedBufferSize = i + 1;
      ++rawIndex;
    }
  }

  private int getIndexFromOffset(float offset) {
    // Floor rather than truncation, so negative offsets map to negative indices: -1 px gives -1,
    // not 0.
    return (int) Math.floor(offset / mPageWidth);
  }

  public void notifyListenersOfSelectionChange() {
    T newDataObject = null;
    int newWrappedDataIndex;
    int newRawDataIndex;

    // Progress of the window start into its page, folded into [0, page width) because % keeps the
    // sign of a negative offset.
    final float progress = mBufferWindow[0] % mPageWidth;
    final float wrappedProgress = (progress < 0) ? (mPageWidth + progress) : progress;
    // Slot mBufferSize holds the page at the current offset. With 100 px pages, offset 250 stays
    // on page 2 and offset 251 selects page 3.
    if (wrappedProgress > mProgressPixelsToUpdateSelectedPageAfter) {
      newWrappedDataIndex = mWrappedBufferIndices[mBufferSize + 1];
      newRawDataIndex = mRawBufferIndices[mBufferSize + 1];
    } else {
      newWrappedDataIndex = mWrappedBufferIndices[mBufferSize];
      newRawDataIndex = mRawBufferIndices[mBufferSize];
    }


    // An index past the end of the data leaves the object null, and a null object never changes
    // the selection.
    if (mPagerViewDataAdapter.getCount() > newWrappedDataIndex) {
      newDataObject = mPagerViewDataAdapter.getItem(newWrappedDataIndex);
    }

    // A change of object identity or of either index counts as a new selection.
    if (newDataObject != null &&
        (newDataObject != mCurrentDataObject ||
            newWrappedDataIndex != mCurrentWrappedDataIndex ||
            newRawDataIndex != mCurrentRawDataIndex)) {

      final int priorCenterWrappedDataIndex = mCurrentWrappedDataIndex;
      final int priorCenterRawDataIndex = mCurrentRawDataIndex;
      final T priorDataObject = mCurrentDataObject;


      mCurrentDataObject = newDataObject;
      mCurrentWrappedDataIndex = newWrappedDataIndex;
      mCurrentRawDataIndex = newRawDataIndex;

      // The renderer is told before the listeners, which receive the prior values.
      mPagerViewRenderer.centerPositionDidChange(mCurrentRawDataIndex, mCurrentWrappedDataIndex, mCurrentDataObject);

      for (int i = 0; i < mListeners.size(); i++) {
        PagerViewControllerListener<T> listener = mListeners.get(i);
        listener.onPageSelected(this, priorCenterRawDataIndex, priorCenterWrappedDataIndex, priorDataObject);
      }
    }

  }

  /**
   * Maps a raw index onto the data source.
   *
   * Wrapped indices will always be in the range of [0, count)
   */
  public int wrapIndex(int rawIndex) {
    int entityCount = mPagerViewDataAdapter.getCount();
    // Java's % keeps the sign, so -1 with 5 items gives -1, which is shifted to 4. A count of 0
    // throws ArithmeticException.
    int result = rawIndex % entityCount;
    if (result < 0) {
      result += entityCount;
    }
    return result;
  }

  private void springTo(float newOffset, double velocityHint, boolean animate) {

    // Outside carousel mode the target is clamped to the data's ends, and the start or end
    // listeners fire.
    if (!mCarouselModeEnabled) {
      if (newOffset < getMinimumOffset()) {
        newOffset = getMinimumOffset();
        for (PagerViewControllerListener<T> listener : mListeners) {
          listener.onStartReached(this);
        }
      } else if (newOffset > getMaximumOffset()) {
        newOffset = getMaximumOffset();
        for (PagerViewControllerListener<T> listener : mListeners) {
          listener.onEndReached(this);
        }
      }
    }
    if (animate) {
      // SETTLING is set before touching the spring so that onSpringUpdate forwards its values.
      setScrollState(ScrollState.SETTLING);
      mSpring.setCurrentValue(mCurrentOffset);
      // Negated because a positive touch velocity moves toward lower offsets.
      mSpring.setVelocity(-velocityHint);
      mSpring.setEndValue(newOffset);
    } else {
      // Also SETTLING, so any spring callbacks triggered by the jump are forwarded.
      setScrollState(ScrollState.SETTLING);
      mSpring.setCurrentValue(newOffset).setAtRest();
    }

    // A spring already at its target settles immediately.
    if (mSpring.isAtRest()) {
      setScrollState(ScrollState.IDLE);
    }
  }

  private class PagerViewControllerSpringListener extends SimpleSpringListener {
    @Override
    public void onSpringUpdate(Spring spring) {
      // while settling, forward changes to the primaryPosition to whomever is listening.
      if (mScrollState == ScrollState.SETTLING) {
        setCurrentOffset((float) spring.getCurrentValue());
      }
    }

    @Override
    public void onSpringAtRest(Spring spring) {
      // once the spring comes to rest, we're done settling.
      if (mScrollState == ScrollState.SETTLING) {
        // IDLE must be set before the final render so that the render uses the full window and
        // records the idle indices. The render is forced so it happens even when the rounded end
        // value equals the current offset.
        setScrollState(ScrollState.IDLE);

        // a final adjustment will happen to get consistent state before we're done.
        setCurrentOffset((float) spring.getEndValue(), true);
      }
    }
  }

  public ImmutableList<PagerViewControllerListener<T>> getListeners() {
    return mListeners;
  }

  public boolean hasListener(PagerViewControllerListener<T> listener) {
    return getListeners().contains(listener);
  }

  /**
   * The listener list is immutable and replaced on each change, so a listener may add or remove
   * listeners from inside a callback without disturbing the loop in progress. Adding a duplicate
   * throws.
   */
  public PagerViewController<T> addListener(PagerViewControllerListener<T> newListener) {
    Preconditions.checkNotNull(newListener);
    if (mListeners.contains(newListener)) {
      throw new RuntimeException("tried to add a duplicate listener to the spring");
    }
    mListeners = ImmutableList.<PagerViewControllerListener<T>>builder().addAll(mListeners).add(newListener).build();
    return this;
  }

  /**
   * Throws if the listener is not present.
   */
  public PagerViewController<T> removeListener(PagerViewControllerListener<T> listenerToRemove) {
    Preconditions.checkNotNull(listenerToRemove);
    if (!mListeners.contains(listenerToRemove)) {
      throw new RuntimeException("tried to remove a listener that is not on the spring");
    }
    ImmutableList.Builder<PagerViewControllerListener<T>> newBuilder = new ImmutableList.Builder<PagerViewControllerListener<T>>();

    for (PagerViewControllerListener<T> listener : mListeners) {
      if (!Objects.equal(listener, listenerToRemove)) {
        newBuilder.add(listener);
      }
    }

    mListeners = newBuilder.build();
    return this;
  }

  public PagerViewController<T> removeAllListeners() {
    mListeners = ImmutableList.of();
    return this;
  }
}
