/*
 * Text view that, when its fontFamily attribute is set, swaps its typeface for that app font
 * family, keeping the bold or italic style the TextView constructor already applied.
 */
package com.facebook.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.facebook.R;

/**
 * TextView that takes one of the app's font families from its fontFamily attribute.
 */
public class BetterTextView extends TextView {

  public BetterTextView(Context context) {
    this(context, null);
  }

  public BetterTextView(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.textViewStyle);
  }

  public BetterTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BetterTextView, defStyle, 0);
    // -1 means the attribute is absent; other values index FontFamily.values(), so they must
    // follow the enum's order.
    int fontFamily = a.getInt(R.styleable.BetterTextView_fontFamily, -1);
    a.recycle();
    if (fontFamily >= 0) {
      CustomFontHelper.setFontFamily(
          this, CustomFontHelper.FontFamily.values()[fontFamily], getTypeface());
    }
  }
}
