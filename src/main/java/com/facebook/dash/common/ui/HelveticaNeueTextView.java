/*
 * A BetterTextView that, in all three constructor paths, applies the Helvetica Neue font family
 * through CustomFontHelper, passing the typeface that the base constructor resolved.
 */
package com.facebook.dash.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.widget.text.BetterTextView;
import com.facebook.widget.text.CustomFontHelper;

public class HelveticaNeueTextView extends BetterTextView {

  public HelveticaNeueTextView(Context context) {
    this(context, null);
  }

  public HelveticaNeueTextView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public HelveticaNeueTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    CustomFontHelper.setFontFamily(this, CustomFontHelper.FontFamily.HELVETICA_NEUE, getTypeface());
  }
}
