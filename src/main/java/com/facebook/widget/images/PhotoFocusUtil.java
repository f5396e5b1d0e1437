/*
 * Scales an image to fill its view and pans it so a chosen focus point sits as near the view's
 * center as the image edges allow. positionUrlImage builds the matrix with
 * calculatePhotoFocusMatrix and applies it, calculatePhotoScale returns that same scale alone, and
 * the listener runs positionUrlImage once a download gives the drawable's real size. Focus values
 * are fractions of the image's width or height, with 0.5 meaning its center.
 */
package com.facebook.widget.images;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class PhotoFocusUtil {

  private PhotoFocusUtil() {}

  public static void positionUrlImage(
      final UrlImage urlImage,
      final int width,
      final int height,
      final int intrinsicWidth,
      final int intrinsicHeight,
      final double xAxisFocus,
      final double yAxisFocus) {
    final Matrix matrix =
        calculatePhotoFocusMatrix(width, height, intrinsicWidth, intrinsicHeight, xAxisFocus, yAxisFocus);
    // The image matrix only takes effect under the MATRIX scale type.
    urlImage.setScaleType(ImageView.ScaleType.MATRIX);
    urlImage.setImageMatrix(matrix);
  }

  public static Matrix calculatePhotoFocusMatrix(
      final int width,
      final int height,
      final int intrinsicWidth,
      final int intrinsicHeight,
      final double xAxisFocus,
      final double yAxisFocus) {
      final float srcRatio = ((float)intrinsicWidth) / intrinsicHeight;
      float dx = 0;
      float dy = 0;

      final float scale;
      final float destRatio = ((float)width) / height;
      // The relatively longer side overflows, so the scale fits the other side and only the
      // overflowing axis is panned. Example: view 100x100, image 200x100, focus x 0.9 gives scale
      // 1, dx = 180 - 50 = 130, clamped to 200 - 100 = 100, showing the right half.
      if (srcRatio > destRatio) {
        scale = (float) height / intrinsicHeight;
          dx = (float) (intrinsicWidth * scale * xAxisFocus - (width * 0.5f));
          // The clamp keeps the view within the image, never before its start or past its far
          // edge.
          dx = Math.max(dx, 0);
          dx = Math.min(dx, intrinsicWidth * scale - width);
      } else {
        scale = (float)width / intrinsicWidth;
        dy = (float) (intrinsicHeight * scale * yAxisFocus - (height * 0.5f));
        dy = Math.max(dy, 0);
        dy = Math.min(dy, intrinsicHeight * scale - height);
      }

      final Matrix matrix = new Matrix();
      matrix.reset();

      // Scaling comes before the shift because dx and dy are in scaled pixels.
      matrix.postScale(scale, scale, 0f, 0f);
      matrix.postTranslate(-dx, -dy);
      return matrix;

  }

  public static float calculatePhotoScale(
      final int width,
      final int height,
      final int intrinsicWidth,
      final int intrinsicHeight) {
    final float srcRatio = ((float) intrinsicWidth) / intrinsicHeight;
    final float destRatio = ((float) width) / height;
    // Picks the same scale as calculatePhotoFocusMatrix, without the pan.
    return srcRatio > destRatio ? ((float) height / intrinsicHeight) : ((float) width / intrinsicWidth);
  }

  public static class FocusedImageDownloadListener extends UrlImage.OnImageDownloadListener {

    private final UrlImage mUrlImage;
    private final int mViewWidth;
    private final int mViewHeight;
    private final double mFocusX;
    private final double mFocusY;

    public FocusedImageDownloadListener(
        final UrlImage urlImage,
        final int viewWidth,
        final int viewHeight,
        final double focusX,
        final double focusY) {
      this.mUrlImage = urlImage;
      this.mViewWidth = viewWidth;
      this.mViewHeight = viewHeight;
      this.mFocusX = focusX;
      this.mFocusY = focusY;
    }

    @Override
    public void onImageDownload(final Drawable drawable) {
      // The drawable's intrinsic size is only known once it has downloaded, so the matrix is built
      // here.
      positionUrlImage(mUrlImage, mViewWidth, mViewHeight,
          drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), mFocusX, mFocusY);
    }
  }
}
