/*
 * Writes a 400 by 300 blue PNG, decodes it with FbBitmapFactory, and scales it with the injected
 * ImageScalingUtil. The checks cover the decoded size and pixel, scaling to a longest side,
 * scaling within a width and height bound, and the case where no scaling is needed.
 */
package com.facebook.bitmaps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.facebook.inject.FbInjector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BitmapsTest {

  @Test
  public void aPngFileIsDecodedAndScaledToFit() throws Exception {
    Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
    image.eraseColor(Color.BLUE);
    File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "blue.png");
    try (FileOutputStream out = new FileOutputStream(file)) {
      image.compress(Bitmap.CompressFormat.PNG, 100, out);
    }

    Bitmap decoded = FbBitmapFactory.decodeFile(file.getPath());
    assertEquals(400, decoded.getWidth());
    assertEquals(300, decoded.getHeight());
    assertEquals(Color.BLUE, decoded.getPixel(200, 150));

    ImageScalingUtil scaling = FbInjector.get(RuntimeEnvironment.getApplication())
        .getInstance(ImageScalingUtil.class);
    // A longest side of 100 scales 400 by 300 by a quarter, to 100 by 75; the checked pixel is
    // near the centre.
    Bitmap longSide = scaling.scaleToMaxDimension(decoded, 100);
    assertEquals(100, longSide.getWidth());
    assertEquals(75, longSide.getHeight());
    assertEquals(Color.BLUE, longSide.getPixel(50, 37));
    // The tighter of the two bounds wins: 50 / 300 is less than 100 / 400.
    Bitmap bounded = scaling.scaleToMaxWidthAndHeight(decoded, 100, 50);
    // The factor is 50 / 300, so the width is 400 × 50 / 300 = 66.7, checked as 67 within 1.
    assertEquals(67, bounded.getWidth(), 1);
    assertEquals(50, bounded.getHeight());
    // An image that already fits both bounds is returned as the same object.
    assertSame(decoded, scaling.scaleToMaxWidthAndHeight(decoded, 400, 300));
  }
}
