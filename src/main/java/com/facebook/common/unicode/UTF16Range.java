package com.facebook.common.unicode;

/**
 * Immutable structure representing two ints:
 * A [start] index and a [length].
 * Both are relative to char-offsets.
 * This maps nicely to the string.subSequence() function.
 * Note that this is NOT unicode codepoint safe.
 */
public final class UTF16Range {
  private final int mOffset;
  private final int mLength;

  /**
   * Both values are stored unchecked. getEnd is exclusive, so (2, 3) ends at index 5.
   */
  public UTF16Range(int utf16Offset, int utf16Length) {
    mOffset = utf16Offset;
    mLength = utf16Length;
  }

  public int getOffset() {
    return mOffset;
  }

  public int getLength() {
    return mLength;
  }

  public int getEnd() {
    return getOffset() + getLength();
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    final UTF16Range that = (UTF16Range) o;

    return (mLength == that.mLength && mOffset == that.mOffset);
  }

  @Override
  public int hashCode() {
    // Equal ranges share offset and length and so hash alike. For example, (1, 2) hashes to 31 * 1
    // + 2 = 33.
    return 31 * mOffset + mLength;
  }

  @Override
  public String toString() {
    return "UTF16Range(" + mOffset + ", " + mLength + ")";
  }
}
