package com.facebook.common.unicode;

/**
 * Immutable structure representing two ints:
 * A [start] index and a [length].
 *
 * The [start] index is relative to the start
 * of a unicode codepoint.
 */
public final class CodePointRange {
  private final int mOffset;
  private final int mLength;

  /**
   * Values are stored unchecked; a range is only checked against a string when RangeConverter
   * converts it.
   */
  public CodePointRange(int codePointOffset, int codePointLength) {
    mOffset = codePointOffset;
    mLength = codePointLength;
  }

  public int getOffset() {
    return mOffset;
  }

  public int getLength() {
    return mLength;
  }

  @Override
  public String toString() {
    return "CodePointRange(" + mOffset + ", " + mLength + ")";
  }
}
