package com.facebook.fbservice.service;

import com.google.common.base.Preconditions;

/**
 * The kind of a service operation, by name; the registry maps it to the queue whose handler runs
 * it.
 */
public class OperationType {
  private final String mName;

  public OperationType(String name) {
    mName = Preconditions.checkNotNull(name);
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof OperationType && mName.equals(((OperationType) other).mName);
  }

  @Override
  public int hashCode() {
    return mName.hashCode();
  }

  @Override
  public String toString() {
    return mName;
  }
}
