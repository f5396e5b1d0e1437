package com.facebook.pager;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Sets;

import java.util.SortedSet;

/**
 * Shows the items of another adapter less those excluded, such as items that failed to render.
 * Positions are those of this adapter; the exclusions are cleared when the data set gets a new
 * shape.
 */
public class PagerViewFilteringDataAdapter<T> {

  private final PagerViewDataAdapter<T> mAdapter;
  private final SortedSet<Integer> mExcludedIndices = Sets.newTreeSet();

  public PagerViewFilteringDataAdapter(PagerViewDataAdapter<T> adapter) {
    mAdapter = adapter;
    // Registered first, so the exclusions are cleared before any other observer reads positions.
    mAdapter.registerObserver(new PagerDataSetObserver<T>() {
      @Override
      public void onChanged() {
      }

      @Override
      public void onInvalidated() {
        mExcludedIndices.clear();
      }

      @Override
      public void onDataRemovedAtIndices(
          PagerViewDataAdapter<T> dataAdapter,
          ImmutableList<Integer> indices) {
        mExcludedIndices.clear();
      }
    });
  }

  public void registerObserver(PagerDataSetObserver<T> observer) {
    mAdapter.registerObserver(observer);
  }

  public boolean unregisterObserver(PagerDataSetObserver<T> observer) {
    return mAdapter.unregisterObserver(observer);
  }

  public int getCount() {
    return mAdapter.getCount() - mExcludedIndices.size();
  }

  public T getItem(int position) {
    return mAdapter.getItem(toAdapterIndex(position));
  }

  /**
   * Leaves out the item now at this position.
   */
  public void addExcludedIndex(int position) {
    mExcludedIndices.add(toAdapterIndex(position));
  }

  private int toAdapterIndex(int position) {
    int index = position;
    for (int excluded : mExcludedIndices) {
      if (excluded > index) {
        break;
      }
      index++;
    }
    return index;
  }
}
