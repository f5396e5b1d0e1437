package com.facebook.home.ui;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The typefaces of the app's own text: a bold one for buttons and a regular one for body text.
 */
public class CustomFontUtil {
  private static final String FONT_FAMILY = "sans-serif";
  private final Typeface mBoldTypeface;
  private final Typeface mRegularTypeface;

  public CustomFontUtil(Context context) {
    mBoldTypeface = Typeface.create(FONT_FAMILY, Typeface.BOLD);
    mRegularTypeface = Typeface.create(FONT_FAMILY, Typeface.NORMAL);
  }

  public Typeface getBoldTypeface() {
    return mBoldTypeface;
  }

  public Typeface getRegularTypeface() {
    return mRegularTypeface;
  }
}
