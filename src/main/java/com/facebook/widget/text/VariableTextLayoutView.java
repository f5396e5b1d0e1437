package com.facebook.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.facebook.R;
import com.facebook.inject.FbInjector;
import com.facebook.ui.typeface.TypefaceUtil;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nullable;

/**
 * View that shows its data as text laid out by a VariableTextLayoutComputer. The view offers the
 * computer one paint per text size, from maxScaledTextSize down to minScaledTextSize in steps of
 * one scaled pixel, and draws the layout the computer returns, placed by the alignment attribute.
 */
public abstract class VariableTextLayoutView<T> extends View {

  private static final float DEFAULT_TEXT_SIZE_SP = 14;
  /**
   * The width offered to the computer when the parent sets no limit.
   */
  private static final int UNBOUNDED_WIDTH = 16384;

  // Values of the XML alignment attribute map to these by index.
  private static final Layout.Alignment[] sAlignments = {
    Layout.Alignment.ALIGN_NORMAL,
    Layout.Alignment.ALIGN_OPPOSITE,
    Layout.Alignment.ALIGN_CENTER,
  };

  // Values of the XML typeface attribute; any other value leaves the default family.
  private static final int SANS = 1;
  private static final int SERIF = 2;
  private static final int MONOSPACE = 3;

  private final List<TextPaint> mTextPaints;
  private final Layout.Alignment mAlignment;
  private final int mMaxLines;
  private T mData;
  private Layout mLayout;

  public VariableTextLayoutView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypefaceUtil typefaceUtil = FbInjector.get(context).getInstance(TypefaceUtil.class);

    TypedArray a =
        context.obtainStyledAttributes(attrs, R.styleable.VariableTextLayoutView, defStyle, 0);
    int textColor = a.getColor(R.styleable.VariableTextLayoutView_textColor, Color.BLACK);
    mMaxLines = a.getInt(R.styleable.VariableTextLayoutView_maxLines, 1);
    mAlignment = sAlignments[a.getInt(R.styleable.VariableTextLayoutView_alignment, 0)];
    int style = a.getInt(R.styleable.VariableTextLayoutView_textStyle, Typeface.NORMAL);
    Typeface typeface = getTypeface(
        a.getInt(R.styleable.VariableTextLayoutView_fontFamily, -1),
        a.getInt(R.styleable.VariableTextLayoutView_typeface, -1),
        style);
    float step = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_SP, 1, getResources().getDisplayMetrics());
    float maxSize = a.getDimension(
        R.styleable.VariableTextLayoutView_maxScaledTextSize, DEFAULT_TEXT_SIZE_SP * step);
    float minSize = a.getDimension(R.styleable.VariableTextLayoutView_minScaledTextSize, maxSize);
    a.recycle();

    // The typeface carries the style where the family has it; the paint fakes the rest.
    Typeface styledTypeface = typefaceUtil.getTypeface(typeface, style);
    ImmutableList.Builder<TextPaint> textPaints = ImmutableList.builder();
    for (float size = maxSize; size > minSize; size -= step) {
      textPaints.add(makeTextPaint(typefaceUtil, styledTypeface, style, textColor, size));
    }
    textPaints.add(makeTextPaint(typefaceUtil, styledTypeface, style, textColor, minSize));
    mTextPaints = textPaints.build();
  }

  private static TextPaint makeTextPaint(
      TypefaceUtil typefaceUtil, Typeface typeface, int style, int color, float size) {
    TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    textPaint.setColor(color);
    textPaint.setTextSize(size);
    typefaceUtil.setTypefaceOnTextPaint(textPaint, typeface, style);
    return textPaint;
  }

  @Nullable
  private static Typeface getTypeface(int fontFamily, int typefaceIndex, int style) {
    if (fontFamily >= 0) {
      return CustomFontHelper.getTypeface(CustomFontHelper.FontFamily.values()[fontFamily], style);
    }
    switch (typefaceIndex) {
      case SANS:
        return Typeface.SANS_SERIF;
      case SERIF:
        return Typeface.SERIF;
      case MONOSPACE:
        return Typeface.MONOSPACE;
      default:
        return null;
    }
  }

  protected abstract VariableTextLayoutComputer<T> getVariableTextLayoutComputer();

  /**
   * The description read out for the data, or null for none.
   */
  @Nullable
  protected abstract CharSequence getDataContentDescription(T data);

  protected void setData(T data) {
    mData = data;
    mLayout = null;
    setContentDescription(getDataContentDescription(data));
    requestLayout();
    invalidate();
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    int horizontalPadding = getPaddingLeft() + getPaddingRight();
    int verticalPadding = getPaddingTop() + getPaddingBottom();
    int width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ?
        UNBOUNDED_WIDTH : MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding;
    int maxHeight = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ?
        Integer.MAX_VALUE : MeasureSpec.getSize(heightMeasureSpec) - verticalPadding;

    mLayout = mData == null ? null : getVariableTextLayoutComputer().computeLayout(
        mData, mTextPaints, Math.max(0, width), mAlignment, mMaxLines, maxHeight);

    int textWidth = 0;
    int textHeight = 0;
    if (mLayout != null) {
      textWidth = (int) Math.ceil(getTextRight(mLayout) - getTextLeft(mLayout));
      textHeight = mLayout.getHeight();
    }
    setMeasuredDimension(
        resolveSize(textWidth + horizontalPadding, widthMeasureSpec),
        resolveSize(textHeight + verticalPadding, heightMeasureSpec));
  }

  @Override
  protected void onDraw(Canvas canvas) {
    if (mLayout == null) {
      return;
    }
    // The computer's layout may be wider than the view, so the text is placed by the alignment
    // within the padded width rather than by the layout's own width.
    float contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
    float left = getTextLeft(mLayout);
    float space = contentWidth - (getTextRight(mLayout) - left);
    float x = mAlignment == Layout.Alignment.ALIGN_CENTER ? space / 2 :
        mAlignment == Layout.Alignment.ALIGN_OPPOSITE ? space : 0;
    canvas.save();
    canvas.translate(getPaddingLeft() + x - left, getPaddingTop());
    mLayout.draw(canvas);
    canvas.restore();
  }

  private static float getTextLeft(Layout layout) {
    float left = Float.MAX_VALUE;
    for (int i = 0; i < layout.getLineCount(); i++) {
      left = Math.min(left, layout.getLineLeft(i));
    }
    return layout.getLineCount() > 0 ? left : 0;
  }

  private static float getTextRight(Layout layout) {
    float right = 0;
    for (int i = 0; i < layout.getLineCount(); i++) {
      right = Math.max(right, layout.getLineRight(i));
    }
    return right;
  }
}
