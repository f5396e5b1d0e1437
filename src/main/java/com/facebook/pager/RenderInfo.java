package com.facebook.pager;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * Where a {@link PagerViewController} draws one item: the item, its position in the data set, its
 * raw page position and its offset and size on screen. Instances are pooled: take one with
 * {@link #allocate()} and hand it back with {@link #release()}, on the UI thread. Two of them are
 * equal when they are for the same raw page position, so a page that stays on screen is not
 * recycled, even when its item changed.
 *
 * @param <T> the item type
 * @param <V> the view type a renderer may keep with it (the controller keeps none)
 */
public class RenderInfo<T, V> {

  private static final int MAX_POOL_SIZE = 32;
  private static final List<RenderInfo<?, ?>> sPool = Lists.newArrayList();

  private T mDataObject;
  private int mDataSetPosition;
  private int mPosition;
  private float mWidth;
  private float mHeight;
  private float mOffset;

  private RenderInfo() {
  }

  @SuppressWarnings("unchecked")
  public static <T, V> RenderInfo<T, V> allocate() {
    int size = sPool.size();
    return size > 0 ? (RenderInfo<T, V>) sPool.remove(size - 1) : new RenderInfo<T, V>();
  }

  public void release() {
    mDataObject = null;
    if (sPool.size() < MAX_POOL_SIZE) {
      sPool.add(this);
    }
  }

  public T getDataObject() {
    return mDataObject;
  }

  public RenderInfo<T, V> setDataObject(T dataObject) {
    mDataObject = dataObject;
    return this;
  }

  public int getDataSetPosition() {
    return mDataSetPosition;
  }

  public RenderInfo<T, V> setDataSetPosition(int dataSetPosition) {
    mDataSetPosition = dataSetPosition;
    return this;
  }

  public int getPosition() {
    return mPosition;
  }

  public RenderInfo<T, V> setPosition(int position) {
    mPosition = position;
    return this;
  }

  public float getWidth() {
    return mWidth;
  }

  public RenderInfo<T, V> setWidth(float width) {
    mWidth = width;
    return this;
  }

  public float getHeight() {
    return mHeight;
  }

  public RenderInfo<T, V> setHeight(float height) {
    mHeight = height;
    return this;
  }

  public float getOffset() {
    return mOffset;
  }

  public RenderInfo<T, V> setOffset(float offset) {
    mOffset = offset;
    return this;
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RenderInfo && ((RenderInfo<?, ?>) o).mPosition == mPosition;
  }

  @Override
  public int hashCode() {
    return mPosition;
  }
}
