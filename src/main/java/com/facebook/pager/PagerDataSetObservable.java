package com.facebook.pager;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import javax.annotation.concurrent.ThreadSafe;

/**
 * A PagerDataSetObservable allows data sets to notify their observers of data change events.
 */
@ThreadSafe
public class PagerDataSetObservable<T> {

  /**
   * Guarded by this object's lock. Duplicates are allowed, so an observer registered twice is
   * notified twice.
   */
  protected final List<PagerDataSetObserver<T>> mObservers = Lists.newArrayList();

  /**
   * Notify all observers that the data has changed and is assumed to have the same shape
   */
  public synchronized void notifyChanged() {
    // Observers run while the lock is held. The size is re-read on each step, so an observer
    // registered from a callback on the same thread is notified in this same pass.
    for (int i = 0; i < mObservers.size(); i++) {
      mObservers.get(i).onChanged();
    }
  }

  /**
   * Notify all observers that the data set has been invalidated and has a completely new shape.
   */
  public synchronized void notifyDatasetInvalidated() {
    for (int i = 0; i < mObservers.size(); i++) {
      mObservers.get(i).onInvalidated();
    }
  }

  /**
   * Notify all observers that the data has been removed at specific indices.
   *
   * @param indices A list of indices in the data that have been removed.
   */
  public synchronized void notifySpecificDataInidicesRemoved(
      PagerViewDataAdapter<T> dataAdapter,
      ImmutableList<Integer> indices) {

    Preconditions.checkNotNull(indices);
    for (int i = 0; i < mObservers.size(); i++) {
      mObservers.get(i).onDataRemovedAtIndices(dataAdapter, indices);
    }
  }

  /**
   * Register an observer on this data set
   *
   * @param observer The observer
   */
  public synchronized void registerObserver(PagerDataSetObserver<T> observer) {
    mObservers.add(Preconditions.checkNotNull(observer));
  }

  /**
   * Unregister an observer on this data set
   *
   * @param observer The observer
   */
  public synchronized boolean unregisterObserver(PagerDataSetObserver observer) {
    // Removes only the first matching entry and returns false if the observer was not registered.
    return mObservers.remove(Preconditions.checkNotNull(observer));
  }
}
