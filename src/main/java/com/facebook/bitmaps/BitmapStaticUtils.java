package com.facebook.bitmaps;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Static accessors for BitmapScalingUtils.
 */
public class BitmapStaticUtils {
    /**
     * Every method that needs the scaling helper delegates to this one shared object.
     */
    private static final BitmapScalingUtils
            instance = new BitmapScalingUtils();

    /**
     * Bitmap filtering smooths pixels when the source is scaled to a different size. This Paint is
     * shared by every call and never modified in this class.
     */
    private static final Paint mResizePaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    public static Dimension getBitmapDimension(String filename) {
        return instance.getBitmapDimension(filename);
    }

    /**
     * Only the header is decoded, so no pixel memory is allocated. alwaysPurgeable leaves
     * bounds-only options unchanged. If the data cannot be decoded, BitmapFactory reports -1 for
     * both sides.
     */
    public static Dimension getBitmapDimension(byte[] bytes) {
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        FbBitmapFactory.decodeByteArray(bytes, 0, bytes.length, dbo);

        return new Dimension(dbo.outWidth, dbo.outHeight);
    }

    /**
     * Subsamples the decode so the result is roughly no larger than the view. It is not an exact
     * resize. For example, 4000x3000 into 1000x1000 gives dx=4 and dy=3, a target width of 1000
     * and inSampleSize 4.
     */
    public static Bitmap resizeBitmap(String filename, int viewWidth, int viewHeight)
            throws BitmapOutOfMemoryException, BitmapDecodeException {

        final Dimension dimension = instance.getBitmapDimension(filename);
        Bitmap bitmap;
        if (dimension.width > viewWidth || dimension.height > viewHeight) {
            float dx = (float) dimension.width / viewWidth;
            float dy = (float) dimension.height / viewHeight;
            float widthToScaleTo;
            // The axis with the larger overflow decides. For example, 1000x3000 into 500x500 gives
            // dy=6 and a target width of 1000/6, which is 166.
            if (dx > dy) {
              widthToScaleTo = viewWidth;
            } else {
              widthToScaleTo = dimension.width / dy;
            }
            // A very tall image can give a target width below 1. Clamping it to 1 keeps the
            // integer division below from dividing by zero.
            int scaledWidth = (int)widthToScaleTo == 0? 1: (int)widthToScaleTo;


            if (dimension.width > scaledWidth) {
              BitmapFactory.Options options = new BitmapFactory.Options();
              // Integer division, so 1000/166 gives 6. BitmapFactory rounds this down to a power
              // of two (4 here), so the result can still exceed the view.
              options.inSampleSize = dimension.width / scaledWidth;

              bitmap = instance.decodeFile(filename, options);
            } else {
              bitmap = instance.decodeFile(filename);
            }
        } else {
            bitmap = instance.decodeFile(filename);
        }
        return bitmap;
    }

    public static Bitmap resizeBitmap(byte[] bytes, int viewWidth, int viewHeight)
            throws BitmapOutOfMemoryException, BitmapDecodeException {

        final Dimension dimension = getBitmapDimension(bytes);
        Bitmap bitmap;
        if (dimension.width > viewWidth || dimension.height > viewHeight) {
            float dx = (float) dimension.width / viewWidth;
            float dy = (float) dimension.height / viewHeight;
            float widthToScaleTo;
            if (dx > dy) {
              widthToScaleTo = viewWidth;
            } else {
              widthToScaleTo = dimension.width / dy;
            }

            // Same calculation as the filename variant. Math.max below guards the division by zero
            // instead of a separate clamp.
            if (dimension.width > widthToScaleTo) {
              BitmapFactory.Options options = new BitmapFactory.Options();
              options.inSampleSize = dimension.width / Math.max(1, (int)widthToScaleTo);

              bitmap = decodeByteArray(bytes, options);
            } else {
              bitmap = decodeByteArray(bytes);
            }
        } else {
            bitmap = decodeByteArray(bytes);
        }
        return bitmap;
    }

    @TargetApi(10)
    static public Bitmap decodeAndScaleImageRegion(
            Uri photoUri, Rect decodeRegion, int orientation, int viewWidth, int viewHeight,
            boolean rotate) throws IOException {
        return instance.decodeAndScaleImageRegion(
                photoUri, decodeRegion, orientation, viewWidth, viewHeight, rotate);
    }

    /**
     * Crops the center of a bitmap to the given size, without needing any
     * BitmapScalingUtils instance data members.
     */
    public static Bitmap cropBitmapCenter(Bitmap bm, int width, int height)
            throws BitmapOutOfMemoryException {
        // Copies the centered width x height region at 1:1, up to integer rounding. That is why no
        // filtering paint is needed. For example, 100x80 cropped to 50x50 reads src
        // (25,15)-(75,65).
        Bitmap bitmap = null;
        try {
            // Create the destination bitmap at the requested size
            bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);

            Rect src = new Rect(
                    (bm.getWidth() - width) / 2,
                    (bm.getHeight() - height) / 2,
                    (bm.getWidth() + width) / 2,
                    (bm.getHeight() + height) / 2);
            Rect dest = new Rect(0, 0, width, height);

            canvas.drawBitmap(bm, src, dest, null);
            return bitmap;
        } catch (OutOfMemoryError e) {
            // bitmap is still null if createBitmap itself failed. Otherwise its memory is released
            // before the exception is rethrown.
            if (bitmap != null) {
                bitmap.recycle();
            }
            throw new BitmapOutOfMemoryException(e);
        }
    }

    /**
     * Create a new version of a bitmap that is a center-crop to a fixed size.
     *
     * @param bm The source bitmap.
     * @param size The size to make the new resized bitmap.
     * @return The new resized bitmap.
     * @throws BitmapOutOfMemoryException
     */
    public static Bitmap resizeAndCropSquareBitmap(Bitmap bm, int size)
            throws BitmapOutOfMemoryException {
        Bitmap bitmap = null;
        try {
             // Create the destination bitmap at the requested size
             bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
             Canvas canvas = new Canvas(bitmap);

             // The shorter side becomes the square crop. For example, 400x300 reads src
             // (50,0)-(350,300), which is then scaled to size x size.
             int origSize = (bm.getWidth() > bm.getHeight()) ?
                     bm.getHeight() : bm.getWidth();

             Rect src = new Rect(
                     (bm.getWidth() - origSize) / 2,
                     (bm.getHeight() - origSize) / 2,
                     (bm.getWidth() + origSize) / 2,
                     (bm.getHeight() + origSize) / 2);
             Rect dest = new Rect(0, 0, size, size);

             canvas.drawBitmap(bm, src, dest, mResizePaint);
             return bitmap;
        } catch (OutOfMemoryError e) {
             if (bitmap != null) {
                 bitmap.recycle();
             }
             throw new BitmapOutOfMemoryException(e);
        }
    }

    /**
     * Create a new version of a bitmap that is resized, but keeping the same
     * aspect ratio, so that it will fit in a fixed-size square.
     *
     * @param bm The source bitmap.
     * @param size The size to make the new resized bitmap, in square.
     * @return The new resized bitmap.
     * @throws BitmapOutOfMemoryException
     */
    public static Bitmap resizeToSquareBitmap(Bitmap bm, int size)
            throws BitmapOutOfMemoryException {
        Bitmap bitmap = null;
        try {
             // Create the destination bitmap at the requested size
             bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
             Canvas canvas = new Canvas(bitmap);

             int dstWidth, dstHeight;
             // Letterboxes the image: the longer side fills size and the other side keeps the
             // aspect ratio. For example, 400x200 at size 100 draws into (0,25)-(100,75). The
             // uncovered area keeps the new bitmap's transparent pixels.
             if (bm.getWidth() > bm.getHeight()) {
                 dstWidth = size;
                 dstHeight = (size * bm.getHeight()) / bm.getWidth();
             } else {
                 dstWidth = (size * bm.getWidth()) / bm.getHeight();
                 dstHeight = size;
             }

             Rect src = new Rect(0, 0, bm.getWidth(), bm.getHeight());
             Rect dest = new Rect(
                     (size - dstWidth) / 2,
                     (size - dstHeight) / 2,
                     (size + dstWidth) / 2,
                     (size + dstHeight) / 2);

             canvas.drawBitmap(bm, src, dest, mResizePaint);
             return bitmap;
        } catch (OutOfMemoryError e) {
             if (bitmap != null) {
                 bitmap.recycle();
             }
             throw new BitmapOutOfMemoryException(e);
        }
    }

    /**
     * Scales an image down to a maximum size of 960x960.
     *
     * @param context Activity context.
     * @param photoUri The Content-URI of the photo.
     * @return The bitmap.
     * @throws BitmapOutOfMemoryException
     * @throws BitmapDecodeException
     * @throws BitmapIOException
     */
    public static Bitmap scaleImageDownToMaxSize(Context context, Uri photoUri,
            boolean rotate)
            throws BitmapIOException, BitmapOutOfMemoryException, BitmapDecodeException {
        return instance.scaleImage(context, photoUri,
                960, 960,
                rotate);
    }

    /**
     * Scales an image down to a maximum size of 960x960.
     *
     * @param data A ByteArray of compressed image data.
     * @param orientation The orientation to use.
     * @return The bitmap.
     * @throws BitmapOutOfMemoryException
     * @throws BitmapDecodeException
     */
    public static Bitmap scaleImageDownToMaxSize(byte[] data, int orientation,
            boolean rotate)
            throws BitmapOutOfMemoryException, BitmapDecodeException {
        // The data is already in memory, so no Context is passed.
        BitmapScalingUtils.ImageSource is = new BitmapScalingUtils.ImageSource(data);
        try {
            return instance.scaleImage(null, is, orientation,
                    960, 960,
                    rotate);
        } catch (IOException e) {
            // scaleImage declares IOException, but an in-memory source is not expected to throw
            // one. It is turned into an unchecked error.
            throw new IllegalStateException("should never happen with byte arrays");
        }
    }

    /**
     * Rotate a bitmap according to a given orientation.
     *
     * @param bitmap The bitmap to rotate.
     * @param orientation The orientation to rotate the bitmap.
     * @return A Bitmap that's rotated (might be the same as the original bitmap).
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, int orientation,
            boolean rotate) {
        return instance.rotateBitmap(bitmap, orientation, rotate);
    }

    /**
     * Shrinks w0 x h0 to fit inside w1 x h1 while keeping the aspect ratio. Ratios are clamped at
     * 1, so the result never grows. For example, fit(4000,3000,1000,1000) gives 1000x750 and
     * fit(500,300,1000,1000) gives 500x300. Non-positive bounds give 0x0.
     */
    public static Dimension fit(int w0, int h0, int w1, int h1) {
        if (w1 <= 0 || h1 <= 0) {
            return new Dimension(0, 0);
        }

        float xratio = (float)w0 / w1;
        float yratio = (float)h0 / h1;
        xratio = Math.max(1.0f, xratio);
           yratio = Math.max(1.0f, yratio);
        float ratio = Math.max(xratio, yratio);

        return new Dimension((int)(w0 / ratio), (int)(h0 / ratio));
    }

    /**
     * A null options value gets the purgeable defaults. An undecodable array becomes
     * BitmapDecodeException instead of a null return.
     */
    public static Bitmap decodeByteArray(byte[] data, BitmapFactory.Options options)
            throws BitmapOutOfMemoryException, BitmapDecodeException {
        Bitmap bitmap;
        try {
            bitmap = FbBitmapFactory.decodeByteArray(data, 0, data.length, options);
            if (bitmap == null) {
                throw new BitmapDecodeException();
            }
            return bitmap;
        } catch (OutOfMemoryError e) {
            throw new BitmapOutOfMemoryException(e);
        }
    }

    public static Bitmap decodeByteArray(byte[] data)
            throws BitmapOutOfMemoryException, BitmapDecodeException {
        return decodeByteArray(data, null);
    }

    public static Bitmap decodeFile(String pathName, BitmapFactory.Options options)
            throws BitmapOutOfMemoryException, BitmapDecodeException {
        return instance.decodeFile(pathName, options);
    }

    public static Bitmap decodeFile(String filename)
            throws BitmapOutOfMemoryException, BitmapDecodeException {
        return instance.decodeFile(filename, null);
    }

    /**
     * Similar to decodeResource, but also handles a resource that is an XML alias
     * pointing to a nine-patch or bitmap.
     */
    public static Bitmap decodeResourceOrAlias(Resources res, int id) {
        Bitmap bmp = FbBitmapFactory.decodeResource(res, id);
        if (bmp == null) {
            XmlResourceParser parser = null;
            try {
                parser = res.getXml(id);
                int eventType = parser.getEventType();
                while (eventType != XmlPullParser.END_DOCUMENT) {
                    if (eventType == XmlPullParser.START_TAG &&
                            (parser.getName().equals("nine-patch") ||
                             parser.getName().equals("bitmap"))) {
                        bmp = FbBitmapFactory.decodeResource(res, parser.getAttributeResourceValue(
                                "http://schemas.android.com/apk/res/android", "src", 0));
                        break;
                    }
                    eventType = parser.next();
                }
            } catch (Exception e) {
            } finally {
                if (parser != null) {
                    parser.close();
                }
            }
        }

        return bmp;
    }


    public static Bitmap decodeResource(Resources res, int id)
            throws BitmapOutOfMemoryException {
        try {
            return decodeResourceOrAlias(res, id);
        } catch (OutOfMemoryError e) {
            throw new BitmapOutOfMemoryException(e);
        }
    }

    /**
     * @see StreamUtil.getBytesFromStream
     */
    public static byte[] readBytesFromStream(InputStream is)
            throws IOException, BitmapOutOfMemoryException {
        try {
            byte[] buffer = new byte[4096];
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            int count = is.read(buffer);
            while (count != -1) {
                out.write(buffer, 0, count);

                count = is.read(buffer);
            }
            return out.toByteArray();
        } catch (OutOfMemoryError e) {
            throw new BitmapOutOfMemoryException(e);
        }
    }

    public static void writeBytesToFile(byte[] data, String filename)
            throws IOException {
        // An existing file is truncated and overwritten.
        FileOutputStream out = new FileOutputStream(filename);
        try {
            out.write(data);
        } finally {
            out.close();
        }
    }

    /**
     * Writes a bitmap to a file.
     *
     * @param bitmap Bitmap to serialize.
     * @param format The format that the bmp will be serialized in.
     * @param quality [0..100] compression rate. See {@link Bitmap#compress}.
     * @param out File to write to. Shouldn't be null.
     * @throws BitmapException
     */
    public static void writeBitmapToFile(Bitmap bitmap, Bitmap.CompressFormat format,
            int quality, File out) throws BitmapException {
        instance.writeBitmapToFile(bitmap, format, quality, out);
    }

    /**
     * Recommended quality: 85
     *
     * @throws BitmapOutOfMemoryException
     */
    public static byte[] compressBitmapToBytes(
            Bitmap bitmap, Bitmap.CompressFormat format, int quality)
            throws BitmapOutOfMemoryException {
        try {
            // allot 4 bytes per pixel maximum
            int size = 4 * bitmap.getWidth() * bitmap.getHeight();
            ByteArrayOutputStream out = new ByteArrayOutputStream(size);
            bitmap.compress(format, quality, out);
            return out.toByteArray();
        } catch (OutOfMemoryError e) {
            throw new BitmapOutOfMemoryException(e);
        }
    }
}
