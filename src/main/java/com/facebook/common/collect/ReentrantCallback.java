package com.facebook.common.collect;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A list of callbacks that may be added to or removed from while it is being iterated, from the
 * iterating callback itself or from another thread: each iteration sees the callbacks held when it
 * began.
 */
public class ReentrantCallback<T> implements Iterable<T> {
  private final CopyOnWriteArrayList<T> mCallbacks = new CopyOnWriteArrayList<T>();

  public void addListener(T callback) {
    mCallbacks.add(callback);
  }

  public void removeListener(T callback) {
    mCallbacks.remove(callback);
  }

  public void clear() {
    mCallbacks.clear();
  }

  @Override
  public Iterator<T> iterator() {
    return mCallbacks.iterator();
  }
}
