package com.facebook.widget.text;

import android.text.Layout;
import android.text.TextPaint;

import java.util.List;

/**
 * Lays out the data of a VariableTextLayoutView, choosing among its paints, which run from the
 * largest text size to the smallest.
 */
public interface VariableTextLayoutComputer<T> {

  Layout computeLayout(T data, List<TextPaint> textPaintList, int width,
      Layout.Alignment alignment, int maxLines, int maxHeight);
}
