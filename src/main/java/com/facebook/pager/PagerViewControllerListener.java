package com.facebook.pager;

/**
 * Told by a {@link PagerViewController} of its scrolling and of the page it centers.
 */
public interface PagerViewControllerListener<T> {

  void onScrollStateChanged(
      PagerViewController<T> pagerViewController,
      PagerViewController.ScrollState priorScrollState);

  /**
   * A settle was asked for before the first page and stops on it.
   */
  void onStartReached(PagerViewController<T> pagerViewController);

  /**
   * A settle was asked for past the last page and stops on it.
   */
  void onEndReached(PagerViewController<T> pagerViewController);

  /**
   * A new page is centered; the arguments are those of the page centered before.
   */
  void onPageSelected(
      PagerViewController<T> pagerViewController,
      int priorSelectedRawPosition,
      int priorSelectedWrappedPosition,
      T priorSelectedObject);

  void onFlingToPriorPage(PagerViewController<T> pagerViewController);

  void onFlingToNextPage(PagerViewController<T> pagerViewController);

  void onScrollOffsetChanged(PagerViewController<T> pagerViewController, float priorOffset);
}
