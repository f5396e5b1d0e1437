/*
 * Checks that SimpleVariableTextLayoutView picks a text size between its min and max attributes to
 * fit the width it is offered. The test re-measures one view at shrinking AT_MOST widths and
 * compares the measured sizes. It then lays the view out, draws it to a bitmap and scans for the
 * first painted column to check centring.
 */
package com.facebook.widget.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.facebook.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SimpleVariableTextLayoutViewTest {

  @Test
  public void laysOutItsTextInTheLargestSizeThatFits() {
    SimpleVariableTextLayoutView view = new SimpleVariableTextLayoutView(
        RuntimeEnvironment.getApplication(),
        Robolectric.buildAttributeSet()
            .addAttribute(R.attr.text, "Home")
            .addAttribute(R.attr.maxScaledTextSize, "40px")
            .addAttribute(R.attr.minScaledTextSize, "10px")
            .addAttribute(R.attr.alignment, "center")
            .build());
    assertEquals("Home", view.getContentDescription());

    measure(view, 1000);
    int largeHeight = view.getMeasuredHeight();
    int largeWidth = view.getMeasuredWidth();
    // At width 1000 "Home" fits at the 40px maximum, and a 40px line is expected to measure taller
    // than 40.
    assertTrue(largeHeight > 40);

    // Half the width takes a smaller size, the same text in one line.
    measure(view, largeWidth / 2);
    assertTrue(view.getMeasuredHeight() < largeHeight);
    assertTrue(view.getMeasuredHeight() > 10);
    assertTrue(view.getMeasuredWidth() <= largeWidth / 2);

    // Text too long for the smallest size ends in an ellipsis within the width.
    view.setText("Home is where the apps are, all of them, on every page of the launcher");
    measure(view, 100);
    // The lower bound shows the ellipsized line still fills most of the 100px instead of
    // collapsing.
    assertTrue(view.getMeasuredWidth() > 50 && view.getMeasuredWidth() <= 100);

    // Centred text is drawn inside the view, not at the far end of the layout's width.
    view.setText("Home");
    measure(view, 400);
    view.layout(0, 0, 400, view.getMeasuredHeight());
    Bitmap drawn = Bitmap.createBitmap(400, view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(drawn));
    // Stays -1 if nothing is painted; the outer loop stops at the first column with any
    // non-transparent pixel.
    int left = -1;
    for (int x = 0; x < 400 && left < 0; x++) {
      for (int y = 0; y < drawn.getHeight(); y++) {
        if (Color.alpha(drawn.getPixel(x, y)) > 0) {
          left = x;
        }
      }
    }
    // A left edge between 100 and 200 of 400 means short text sits near the middle.
    assertTrue("text starts at " + left, left > 100 && left < 200);
  }

  private static void measure(View view, int maxWidth) {
    // The width is a cap, while the UNSPECIFIED height lets the view report its own line height.
    view.measure(View.MeasureSpec.makeMeasureSpec(maxWidth, View.MeasureSpec.AT_MOST),
        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
  }
}
