package com.facebook.common.unicode;

/**
 * Converts ranges between UTF-16 and CodePoint space.
 *
 * Note that this converter does *NOT* handle fixing up surrogate-pairs or combining-characters.
 */
public final class RangeConverter {

  /**
   * Converts a UTF16Range to a CodePointRange This gives:
   * The codepoints that fit in the range - regardless of how they aligned with the original range
   */
  public static CodePointRange utf16RangeToCodePointRange(String string, UTF16Range range) {
    // Function input bounds checking:
    if (range.getOffset() < 0
        || range.getOffset() > string.length()
        || range.getLength() < 0
        || (range.getOffset() + range.getLength()) > string.length()) {
      throw new IndexOutOfBoundsException(
          "Range " + range + " out of bounds for string: [" + string + "]");
    }

    // Counts the code points before the start. For example, with a surrogate pair followed by "a",
    // char offset 3 gives code point offset 2.
    int codePointOffset = string.codePointCount(0, range.getOffset());
    // If a range edge splits a surrogate pair, the stray half counts as one code point, so
    // converting back may not give the original range.
    int codePointLength = string.codePointCount(range.getOffset(), range.getEnd());
    return new CodePointRange(codePointOffset, codePointLength);
  }

  public static UTF16Range codePointRangeToUTF16Range(String string, CodePointRange range) {
    // Bounds are enforced by offsetByCodePoints, which throws IndexOutOfBoundsException when the
    // range runs past the string.
    int start = string.offsetByCodePoints(0, range.getOffset());
    int end = string.offsetByCodePoints(start, range.getLength());
    return new UTF16Range(start, end - start);
  }
}
