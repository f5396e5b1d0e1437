/*
 * Walks a string one code point at a time: hasNext compares the char index with the length, and
 * next reads the code point there, then moves past it.
 */
package com.facebook.common.unicode;

import javax.annotation.concurrent.NotThreadSafe;

/**
 * Iterates over a string according to unicode codepoint.
 * Yields codepoints as ints.
 */
@NotThreadSafe
public class UnicodeIterator {
  private final String mText;
  int mCurrIndex = 0;

  private UnicodeIterator(String text) {
    mText = text;
  }

  public static UnicodeIterator over(String text) {
    return new UnicodeIterator(text);
  }

  public boolean hasNext() {
    return mCurrIndex < mText.length();
  }

  public int next() {
    int codepoint = mText.codePointAt(mCurrIndex);
    // Moves two chars for a surrogate pair and one otherwise, so an unpaired surrogate is returned
    // as its own value.
    mCurrIndex += Character.charCount(codepoint);
    return codepoint;
  }
}
