/*
 * A key backed by a string, whose subclasses supply the concrete type. extend appends a suffix
 * through createNewKey, and the prefix checks, child-part extraction, equality, hashing and
 * ordering all work on that string.
 */
package com.facebook.common.typedkey;

import com.google.common.base.Preconditions;

public abstract class TypedKey<T extends TypedKey> implements Comparable<T> {
  private final String key;

  protected TypedKey(String key) {
    this.key = key;
  }

  public String getKey() {
    return key;
  }

  public T extend(String subKey) {
    return createNewKey(key + subKey);
  }

  protected abstract T createNewKey(String key);

  public boolean startsWith(T prefkey) {
    return key.startsWith(prefkey.getKey());
  }

  public String childPart(T parentKey) {
    Preconditions.checkArgument(key.startsWith(parentKey.getKey()));
    // For the key "a.b.c" and the parent "a.", this returns "b.c". The check above rejects a
    // parent that is not a prefix.
    return key.substring(parentKey.getKey().length());
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    // Keys of different subclasses are never equal, even when their strings match.
    if (o == null || getClass() != o.getClass()) return false;

    T prefKey = (T) o;

    return !(key != null ? !key.equals(prefKey.getKey()) : prefKey.getKey() != null);
  }

  @Override
  public int hashCode() {
    return key != null ? key.hashCode() : 0;
  }

  @Override
  public String toString() {
    return key;
  }

  @Override
  public int compareTo(T another) {
    return this.key.compareTo(another.getKey());
  }
}
