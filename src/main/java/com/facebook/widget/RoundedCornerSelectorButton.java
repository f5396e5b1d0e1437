/*
 * Builds a clickable row from an inflated layout: a white root backing, an inner item with a
 * press-state selector background, and a label styled from XML attributes. Text color, size,
 * gravity and typeface are applied only when their attribute is present, so otherwise the layout's
 * own label styling holds. After construction the public setters pass straight through to the
 * label.
 */
package com.facebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.facebook.R;

public class RoundedCornerSelectorButton extends CustomViewGroup {

  private TextView mTextView;

  public RoundedCornerSelectorButton(Context context) {
    this(context, null, 0);
  }

  public RoundedCornerSelectorButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundedCornerSelectorButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    setContentView(R.layout.rounded_corner_selector_button);

    View item = getView(R.id.item_root);
    mTextView = (TextView) getView(R.id.item_label);

    setClickable(true);

    setBackgroundDrawable(getResources().getDrawable(R.drawable.solid_white));
    // API level 14 and above use the Holo light item selector, and older releases fall back to the
    // platform list selector.
    if (Build.VERSION.SDK_INT >= 14) {
      item.setBackgroundResource(R.drawable.orca_item_background_holo_light);
    } else {
      item.setBackgroundResource(android.R.drawable.list_selector_background);
    }

    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornerSelectorButton);

    mTextView.setText(a.getString(R.styleable.RoundedCornerSelectorButton_text));

    if (a.hasValue(R.styleable.RoundedCornerSelectorButton_textColor)) {
      int textColor = a.getColor(R.styleable.RoundedCornerSelectorButton_textColor,
          Color.rgb(0, 0, 0));
      mTextView.setTextColor(textColor);
    }

    if (a.hasValue(R.styleable.RoundedCornerSelectorButton_textSize)) {
      // The size is already converted to pixels here, so it is set with the pixel unit rather than
      // the scaled-pixel unit used by setTextSize(float).
      int textSize = a.getDimensionPixelSize(R.styleable.RoundedCornerSelectorButton_textSize, 14);
      mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    }

    if (a.hasValue(R.styleable.RoundedCornerSelectorButton_textGravity)) {
      int textGravity = a.getInteger(R.styleable.RoundedCornerSelectorButton_textGravity, 3);
      mTextView.setGravity(textGravity);
    }

    // Either attribute triggers both reads. A missing style defaults to 0 and a missing typeface
    // to -1, which setTypefaceByIndex turns into no family.
    if (a.hasValue(R.styleable.RoundedCornerSelectorButton_textStyle) ||
        a.hasValue(R.styleable.RoundedCornerSelectorButton_typeface)) {
      int textStyle = a.getInteger(R.styleable.RoundedCornerSelectorButton_textStyle, 0);
      int typeface = a.getInt(R.styleable.RoundedCornerSelectorButton_typeface, -1);
      setTypefaceByIndex(typeface, textStyle);
    }

    if (a.getBoolean(R.styleable.RoundedCornerSelectorButton_showChevronOnRight, false)) {
      mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.list_chevron, 0);
    }

    a.recycle();
  }

  public void setText(String text) {
    mTextView.setText(text);
  }

  public void setTextColor(int textColor) {
    mTextView.setTextColor(textColor);
  }

  /**
   * TextView interprets this value in scaled pixels.
   */
  public void setTextSize(float textSize) {
    mTextView.setTextSize(textSize);
  }

  public void setTextSize(int unit, float size) {
    mTextView.setTextSize(unit, size);
  }

  public void setTypeface(Typeface tf, int style) {
    mTextView.setTypeface(tf, style);
  }

  /**
   * These are the index values read from the typeface attribute; 0, -1 or any other unmatched
   * value leaves the family null.
   */
  private static final int SANS = 1;
  private static final int SERIF = 2;
  private static final int MONOSPACE = 3;

  private void setTypefaceByIndex(int typefaceIndex, int style) {
    Typeface tf = null;
    switch (typefaceIndex) {
      case SANS:
        tf = Typeface.SANS_SERIF;
        break;

      case SERIF:
        tf = Typeface.SERIF;
        break;

      case MONOSPACE:
        tf = Typeface.MONOSPACE;
        break;
    }

    // With a null family, TextView falls back to its default family and still applies a non-zero
    // style.
    setTypeface(tf, style);
  }

}
