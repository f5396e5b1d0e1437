/*
 * A single-line text view that chooses, from an ordered list of text paints, the first one whose
 * measured width of the string fits the available width, and falls back to the last paint when
 * none fits. The view hands its Computer to the VariableTextLayoutView base through
 * getVariableTextLayoutComputer, and passes text to the base through setData. The result is a
 * StaticLayout that cuts off overflowing text with an ellipsis at the end. The text also serves as
 * the content description.
 */
package com.facebook.widget.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.facebook.R;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;

import java.util.List;

import javax.annotation.Nullable;

public class SimpleVariableTextLayoutView extends VariableTextLayoutView<String> {
  /**
   * Used as the StaticLayout's outer width so the text never wraps; the real width is passed only
   * as the ellipsize width, so text still too wide is cut at the end.
   */
  private static final int VERY_WIDE = 16384;

  private final Computer mComputer;

  public SimpleVariableTextLayoutView(Context context) {
    this(context, null, 0);
  }

  public SimpleVariableTextLayoutView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public SimpleVariableTextLayoutView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mComputer = new Computer();
    final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.SimpleVariableTextLayoutView);
    String text = ta.getString(R.styleable.SimpleVariableTextLayoutView_text);
    // The XML attribute may be absent, in which case getString returns null.
    if (text == null) {
      text = "";
    }
    setText(text);
    ta.recycle();
  }

  @Override
  protected VariableTextLayoutComputer<String> getVariableTextLayoutComputer() {
    return mComputer;
  }
  /**
   * Sets the text to display in this view.
   */
  public void setText(String text) {
    // Null is mapped to the empty string, so the data passed to the base is never null.
    setData(text == null ? "" : text);
  }

  @Override
  @Nullable
  protected CharSequence getDataContentDescription(String data) {
    return data;
  }

  private static class Computer implements VariableTextLayoutComputer<String> {
    @Override
    public Layout computeLayout(String data, List<TextPaint> textPaintList, int width,
        Layout.Alignment alignment, int maxLines, int maxHeight) {
      // Only single-line layouts are supported; any other maxLines throws
      // IllegalArgumentException. maxHeight plays no part in choosing a paint.
      Preconditions.checkArgument(maxLines == 1);
      Result partialResult =
          computeTextLayoutResult(textPaintList, data, width, maxLines, maxHeight);
      return makeTextLayout(partialResult.lines, partialResult.textPaint, width, alignment);
    }

    private Result computeTextLayoutResult(List<TextPaint> textPaintList, String data,
        int width, int maxLines, int maxHeight) {
      // Paints are tried in list order. Example: width 100 with measured widths 120, 95 and 80
      // picks the second paint. An empty list fails at the fallback lookup with an out-of-range
      // index.
      for (TextPaint textPaint : textPaintList) {
        if (tryFitting(textPaint, data, width)) {
          return new Result(textPaint, ImmutableList.of(data));
        }
      }
      return new Result(textPaintList.get(textPaintList.size() - 1), ImmutableList.of(data));
    }

    private StaticLayout makeTextLayout(List<String> lines, TextPaint textPaint, int width,
        Layout.Alignment alignment) {
      if (lines == null) {
        return null;
      }
      // Joins lines with newlines; the single-element lists built here give just the data string.
      boolean isFirst = true;
      final StringBuilder sb = new StringBuilder();
      for (String line : lines) {
        if (!isFirst) {
          sb.append("\n");
        }
        sb.append(line);
        isFirst = false;
      }
      final String text = sb.toString();
      return new StaticLayout(text,
          0, text.length(), textPaint, VERY_WIDE, alignment, 1.0f, 0.0f, false,
          TextUtils.TruncateAt.END, width);
    }

    private boolean tryFitting(TextPaint textPaint, String data, int width) {
      float measureWidth = textPaint.measureText(data);
      // A measured width equal to the available width counts as fitting.
      return measureWidth <= width;
    }
  }

  private static class Result {
    final TextPaint textPaint;
    final List<String> lines;

    public Result(TextPaint textPaint, List<String> lines) {
      this.textPaint = textPaint;
      this.lines = lines;
    }
  }
}
