package com.facebook.ui.images.base;

import android.net.Uri;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.SortedSet;

import javax.annotation.Nullable;

/**
 * A value class for holding multiple URIs for the same image at different sizes, and maintaining
 * the relationship between each URI and its size. Each Uri is associated with a specific size value
 * (as an Integer).
 */
public class MultiSizeImageUris {

  private final ImmutableSortedMap<Integer, Uri> mSizeUriMap;

  /**
   * A null or empty map fails with IllegalArgumentException, so first() and last() always have a
   * key. The copy is sorted by ascending size.
   */
  public MultiSizeImageUris(Map<Integer, Uri> sizeUriMap) {
    Preconditions.checkArgument(
        sizeUriMap != null && !sizeUriMap.isEmpty());
    mSizeUriMap = ImmutableSortedMap.copyOf(sizeUriMap);
  }

  /**
   * Retrieves the internal mapping from size to Uri.
   */
  public SortedMap<Integer, Uri> getSizeUriMap() {
    // The returned map is the immutable internal copy.
    return mSizeUriMap;
  }

  /**
   * Retrieves the Uri with the lowest resolution, i.e. the smallest size value.
   */
  public Uri getLowestResolutionUri() {
    // Thanks to using a sorted map internally, the lowest resolution Uri is the first value.
    return mSizeUriMap.get(mSizeUriMap.keySet().first());
  }

  /**
   * Retrieves the Uri with the highest resolution, i.e. the largest size value.
   */
  public Uri getHighestResolutionUri() {
    // Thanks to using a sorted map internally, the highest resolution Uri is the last value.
    return mSizeUriMap.get(mSizeUriMap.keySet().last());
  }

  public SortedSet<Integer> getSizes() {
    return mSizeUriMap.keySet();
  }

  public Collection<Uri> getUris() {
    return mSizeUriMap.values();
  }

  /**
   * Retrieves the Uri for a specified size. Null will be returned if there is no match.
   */
  @Nullable
  public Uri getExactMatchUri(Integer size) {
    return mSizeUriMap.get(size);
  }

  /**
   * Retrieves the minimum size in this map for the image pointed to by the given Uri. Null will be
   * returned if there is no match. Due to inevitable duplicates, there may be more than one size
   * matching the given Uri if it can be returned by multiple sizes. In that case, the smallest size
   * is returned.
   */
  @Nullable
  public Integer getLowerBoundSize(Uri uri) {
    // With {50:a, 100:b, 200:b}, b gives 100 and an unknown Uri gives null.
    return getFirstUriMatch(uri, mSizeUriMap.keySet().iterator());
  }

  /**
   * Retrieves the maximum size in this map for the image pointed to by the given Uri. Null will be
   * returned if there is no match. Due to inevitable duplicates, there may be more than one size
   * matching the given Uri if it can be returned by multiple sizes. In that case, the biggest size
   * is returned.
   */
  @Nullable
  public Integer getUpperBoundSize(Uri uri) {
    // With {50:a, 100:b, 200:b}, b gives 200. Iteration runs from the largest size down.
    return getFirstUriMatch(uri, mSizeUriMap.keySet().asList().reverse().iterator());
  }

  @Nullable
  private Integer getFirstUriMatch(Uri uri, Iterator<Integer> sizeIterator) {
    Preconditions.checkNotNull(uri);
    while (sizeIterator.hasNext()) {
      Integer size = sizeIterator.next();
      Uri currentUri = mSizeUriMap.get(size);
      if (uri.equals(currentUri)) {
        return size;
      }
    }
    return null;
  }

  /**
   * Retrieves a list containing each lower resolution Uri than the one retrieved by the specified
   * Uri. The Uris are ordered from HIGHEST to LOWEST size. If the specified Uri does not exist at
   * any size value, or is otherwise invalid, the empty list is returned. The returned list is
   * immutable.
   */
  public List<Uri> getLowerResolutionUris(Uri uri) {
    // Worked example with {50:a, 100:b, 200:b, 400:c} and Uri c: the lower bound is 400. The sizes
    // below it yield a, b, b. Adjacent duplicates collapse, and addFirst reverses the order,
    // giving [b, a].
    Integer firstSize = getLowerBoundSize(uri);
    if (firstSize != null) {
      Uri previousUri = null;
      LinkedList<Uri> uris = Lists.newLinkedList();
      for (Map.Entry<Integer, Uri> entry : mSizeUriMap.entrySet()) {
        Integer size = entry.getKey();
        if (size >= firstSize) {
          break;
        }
        Uri currentUri = entry.getValue();
        // Only consecutive repeats are dropped. A Uri at two non-adjacent sizes appears twice.
        if (currentUri != null && !currentUri.equals(previousUri)) {
          uris.addFirst(currentUri);
          previousUri = currentUri;
        }
      }
      return ImmutableList.copyOf(uris);
    }
    return ImmutableList.of();
  }

  /**
   * Retrieves a list containing each higher resolution Uri than the one retrieved by the specified
   * Uri. The Uris are ordered from LOWEST to HIGHEST size. If the specified Uri does not exist at
   * any size value, or is otherwise invalid, the empty list is returned. The returned list is
   * immutable.
   */
  public List<Uri> getHigherResolutionUris(Uri uri) {
    // The upper bound is used, so every size still mapped to this Uri is skipped. With {50:a,
    // 100:b, 200:b, 400:c}, a gives [b, c].
    Integer lastSize = getUpperBoundSize(uri);
    if (lastSize != null) {
      Uri previousUri = null;
      ImmutableList.Builder<Uri> builder = new ImmutableList.Builder<Uri>();
      for (Map.Entry<Integer, Uri> entry : mSizeUriMap.entrySet()) {
        Integer size = entry.getKey();
        // Sizes are compared strictly, so only sizes above the Uri's largest size are kept.
        if (lastSize < size) {
          Uri currentUri = entry.getValue();
          if (currentUri != null && !currentUri.equals(previousUri)) {
            builder.add(currentUri);
            previousUri = currentUri;
          }
        }
      }
      return builder.build();
    }
    return ImmutableList.of();
  }

  /**
   * Retrieves the ideal Uri for a particular desired size. Since the users of this class don't
   * always have Uris for *exactly* the size they are looking for, we need some way to retrieve the
   * ideal url for any particular size. We return the <b>smallest</b> Uri whose size is at least
   * the desired size, or the highest resolution Uri if there is none.
   */
  public Uri getBestFitUri(int desiredSize) {
    // Keys run in ascending order, so the first size at or above the request is the smallest fit.
    // With sizes 50, 100, 200, a request of 120 gets 200, and 500 also gets 200 through the
    // fallback.
    for (Integer size : mSizeUriMap.keySet()) {
      if (size >= desiredSize) {
        return mSizeUriMap.get(size);
      }
    }
    return getHighestResolutionUri();
  }

  @Override
  public boolean equals(Object other) {
    if (other == null || !(other instanceof MultiSizeImageUris)) {
      return false;
    }
    return equals((MultiSizeImageUris) other);
  }

  public boolean equals(MultiSizeImageUris other) {
    // Equal when the same sizes map to equal Uris. A null argument to this overload throws
    // NullPointerException.
    return mSizeUriMap.equals(other.mSizeUriMap);
  }

  @Override
  public int hashCode() {
    return mSizeUriMap.hashCode();
  }
}
