package com.facebook.common.incrementaltask;

import com.google.common.collect.ImmutableCollection;

import java.util.Iterator;

/**
 * An incremental task that iterates over a pre-defined collection of work.
 * 
 * Sub-classes can define their work depending on the type of work in the collection.
 * 
 * @param <T> the type of work in the collection
 */
public abstract class IncrementalCollectionTask<T> extends IncrementalTask {
  private final ImmutableCollection<T> mCollection;
  /**
   * Not final, because reset replaces it with a fresh iterator over the same immutable collection.
   */
  private Iterator<T> mIterator;
  
  public IncrementalCollectionTask(ImmutableCollection<T> collection) {
    mCollection = collection;
    mIterator = mCollection.iterator();
  }
  
  public ImmutableCollection<T> getCollection() {
    return mCollection;
  }
  
  /**
   * Reset the iterator to begin iterating over work.
   */
  @Override
  public void reset() {
    super.reset();
    // Runs after super.reset has cleared queued child tasks, so iteration restarts with no
    // leftovers.
    mIterator = mCollection.iterator();
  }
  
  /**
   * Subclasses do not implement this.  They only need to implement the {@link #process(Object)}
   * method.
   */
  @Override
  public final void doSomeWork() {
    // Exactly one element per call. Callers must check hasMoreWork first, since next throws
    // NoSuchElementException once the collection is exhausted.
    T work = mIterator.next();
    process(work);
  }
  
  /**
   * Process one piece of work.
   * 
   * @param work work to process
   */
  abstract public void process(T work);

  @Override
  public boolean hasMoreWork() {
    return mIterator.hasNext();
  }
}
