package com.facebook.pager;

/**
 * Makes the page views of a renderer, when it has none to reuse.
 */
public interface PagerViewItemFactory<V> {
  V createPagerViewItem();
}
