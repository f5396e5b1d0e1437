package com.facebook.pager;

import com.google.common.collect.ImmutableList;

/**
 * Observer of the data set behind a PagerViewDataAdapter
 */
public interface PagerDataSetObserver<T> {

  /**
   * Notify observers that data has changed and remains the same shape and size
   */
  void onChanged();

  /**
   * Notify observers that the whole data set has changed shape and invalidate any references that
   * you may have on positions or data.
   */
  void onInvalidated();

  /**
   * Notify observers that data is being removed at specific indices of the data set
   *
   * @param indices The indices that have been removed.
   */
  void onDataRemovedAtIndices(PagerViewDataAdapter<T> dataAdapter, ImmutableList<Integer> indices);

}
