package com.facebook.pager;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * The items a {@link PagerViewController} pages through. Setting new data tells the observers
 * that the data set has a new shape.
 */
public class PagerViewDataAdapter<T> extends PagerDataSetObservable<T> {

  private ImmutableList<T> mData = ImmutableList.of();

  public void setData(List<T> data) {
    mData = ImmutableList.copyOf(data);
    notifyDatasetInvalidated();
  }

  public int getCount() {
    return mData.size();
  }

  public T getItem(int position) {
    return mData.get(position);
  }
}
