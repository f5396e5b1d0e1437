package com.facebook.widget.text;

import android.graphics.Typeface;
import android.widget.TextView;

import javax.annotation.Nullable;

/**
 * Sets the app's font families on text views, keeping the style (bold, italic) of the typeface
 * the view had.
 */
public class CustomFontHelper {

  /**
   * The app's font families, in the order of the fontFamily attribute's values. The app ships no
   * font files, so each family is drawn with the system family closest to it.
   */
  public enum FontFamily {
    HELVETICA_NEUE("sans-serif");

    private final String mSystemFamilyName;

    FontFamily(String systemFamilyName) {
      mSystemFamilyName = systemFamilyName;
    }
  }

  private CustomFontHelper() {}

  public static void setFontFamily(
      TextView textView, FontFamily fontFamily, @Nullable Typeface typeface) {
    int style = typeface != null ? typeface.getStyle() : Typeface.NORMAL;
    textView.setTypeface(getTypeface(fontFamily, style));
  }

  public static Typeface getTypeface(FontFamily fontFamily, int style) {
    return Typeface.create(fontFamily.mSystemFamilyName, style);
  }
}
