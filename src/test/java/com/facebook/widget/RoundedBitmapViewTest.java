/*
 * Robolectric tests with native graphics that draw a RoundedBitmapView into a 100x100 bitmap and
 * check single pixels. Each view is built from an attribute set and filled with a 50x50 red
 * bitmap. The tests check that corners outside the radius stay transparent, that one corner can be
 * left square, that asCircle clips to a circle, and that asCircle combined with a corner radius is
 * rejected at construction. draw does the measure, layout and drawing for every case.
 */
package com.facebook.widget;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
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
public class RoundedBitmapViewTest {

  private final Context mContext = RuntimeEnvironment.getApplication();

  @Test
  public void drawsTheBitmapWithRoundedCorners() {
    Bitmap drawn = draw(Robolectric.buildAttributeSet()
        .addAttribute(R.attr.cornerRadius, "20px")
        .addAttribute(R.attr.scaling, "center_crop")
        .build());
    // 0 is fully transparent. (1,1) lies outside the 20px arc at the top-left corner, and (98,98)
    // lies outside the one at the bottom-right.
    assertEquals(0, drawn.getPixel(1, 1));
    assertEquals(0, drawn.getPixel(98, 98));
    assertEquals(Color.RED, drawn.getPixel(50, 50));
    // (50,1) is on the straight top edge, away from any corner, so it stays red.
    assertEquals(Color.RED, drawn.getPixel(50, 1));
    // (12,12) is about 11.3 px from the arc centre (20,20), within the 20 px radius, so it is
    // still drawn.
    assertEquals(Color.RED, drawn.getPixel(12, 12));
  }

  @Test
  public void cornersAndCircleFollowTheAttributes() {
    Bitmap squareTopLeft = draw(Robolectric.buildAttributeSet()
        .addAttribute(R.attr.cornerRadius, "20px")
        .addAttribute(R.attr.isTopLeftRounded, "false")
        .addAttribute(R.attr.scaling, "center_crop")
        .build());
    // With isTopLeftRounded false the top-left pixel stays red, while the top-right corner is
    // still cut.
    assertEquals(Color.RED, squareTopLeft.getPixel(1, 1));
    assertEquals(0, squareTopLeft.getPixel(98, 1));

    Bitmap circle = draw(Robolectric.buildAttributeSet()
        .addAttribute(R.attr.asCircle, "true")
        .addAttribute(R.attr.scaling, "center_crop")
        .build());
    // The circle is centred at (50,50) with radius 50. (12,12) is about 53.7 px from the centre
    // and so is cut, while (50,1) is 49 px away and is drawn.
    assertEquals(0, circle.getPixel(12, 12));
    assertEquals(Color.RED, circle.getPixel(50, 1));
  }

  @Test(expected = IllegalArgumentException.class)
  public void aCircleTakesNoCornerRadius() {
    // The exception comes from the constructor itself, before any drawing.
    new RoundedBitmapView(mContext, Robolectric.buildAttributeSet()
        .addAttribute(R.attr.asCircle, "true")
        .addAttribute(R.attr.cornerRadius, "20px")
        .build());
  }

  private Bitmap draw(AttributeSet attrs) {
    RoundedBitmapView view = new RoundedBitmapView(mContext, attrs);
    Bitmap red = Bitmap.createBitmap(50, 50, Bitmap.Config.ARGB_8888);
    red.eraseColor(Color.RED);
    view.setBitmap(red);
    // Measured and laid out at exactly 100x100 so the view has a size to draw into.
    view.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
    view.layout(0, 0, 100, 100);
    // A fresh bitmap starts fully transparent, so any pixel the view leaves undrawn reads 0.
    Bitmap drawn = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
    view.draw(new Canvas(drawn));
    return drawn;
  }
}
