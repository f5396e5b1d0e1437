package com.facebook.ui.typeface;

import android.graphics.Typeface;
import android.text.TextPaint;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TypefaceUtil {
  @Inject
  public TypefaceUtil() {
  }

  public Typeface getTypeface(@Nullable Typeface defaultFont, int style) {
    // Gets a bold/italic/bolditalic variant of the default typeface
    if (defaultFont == null) {
      return Typeface.defaultFromStyle(style);
    } else {
      return Typeface.create(defaultFont, style);
    }
  }

  public void setTypefaceOnTextPaint(TextPaint tp, Typeface typeface, int style) {
    tp.setTypeface(typeface);

    // A null typeface counts as NORMAL, so every requested style bit is faked.
    int currentStyle = typeface != null ? typeface.getStyle() : Typeface.NORMAL;
    // Only style bits the typeface lacks are faked; e.g. BOLD|ITALIC on a bold typeface leaves
    // just ITALIC.
    int fakeStyle = style & ~currentStyle;
    tp.setFakeBoldText((fakeStyle & Typeface.BOLD) != 0);

    // Apply a skew of -0.25 into the open-right direction to simulate italics
    // (if we need to).
    float skewX = 0;
    if ((fakeStyle & Typeface.ITALIC) != 0) {
      skewX = -0.25f;
    }
    tp.setTextSkewX(skewX);
  }
}
