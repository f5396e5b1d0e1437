package com.facebook.bitmaps;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.TypedValue;

import com.facebook.common.util.StreamUtil;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;

/**
 * Wrapper for BitmapFactory methods.
 *
 *  Implementation:
 *    - Set inPurgeable to true unless only the bounds are being decoded. See
 *      getDefaultOptions. If clients desire more specific behavior, they need to
 *      construct their own Options objects.
 */
public class FbBitmapFactory {
    public static final String TAG = "FbBitmapFactory";

    private FbBitmapFactory() {}

    /**
     * Used whenever the caller passes no options.
     */
    private static BitmapFactory.Options getDefaultOptions() {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;           // Allow bitmap data to be purged when VM needs mem
        // Together with inPurgeable, the decoded bitmap may keep a reference to the input data
        // instead of copying it. Callers should not modify a byte array after decoding it.
        options.inInputShareable = true;      // Allow a function to share byte[]'s
        return options;
    }

    /**
     * Returns the default options (see getDefaultOptions) when none are given; otherwise
     * marks the given options purgeable unless they only decode bounds.
     *
     * @param options Options object, which is NULL or prepared by the caller
     */
    private static BitmapFactory.Options alwaysPurgeable(BitmapFactory.Options options) {
        if (options == null) {
            options = getDefaultOptions();
        } else if (!options.inJustDecodeBounds) {
            options.inPurgeable = true;
        }
        return options;
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length, BitmapFactory.Options options) {
        return BitmapFactory.decodeByteArray(data, offset, length, alwaysPurgeable(options));
    }

    public static Bitmap decodeByteArray(byte[] data, int offset, int length) {
        return BitmapFactory.decodeByteArray(data, offset, length, getDefaultOptions());
    }


    public static Bitmap decodeFile(String pathName, BitmapFactory.Options options) {
        return BitmapFactory.decodeFile(pathName, alwaysPurgeable(options));
    }

    public static Bitmap decodeFile(String pathName) {
        return BitmapFactory.decodeFile(pathName, getDefaultOptions());
    }

    public static Bitmap decodeResourceStream(Resources res, TypedValue value, InputStream is, Rect pad, BitmapFactory.Options options) {
        return BitmapFactory.decodeResourceStream(res, value, is, pad, alwaysPurgeable(options));
    }

    public static Bitmap decodeResource(Resources res, int id, BitmapFactory.Options options) {
        return BitmapFactory.decodeResource(res, id, alwaysPurgeable(options));
    }

    public static Bitmap decodeResource(Resources res, int id) {
        return BitmapFactory.decodeResource(res, id, getDefaultOptions());
    }

    public static Bitmap decodeStream(InputStream is, Rect outPadding, BitmapFactory.Options options) {
        return BitmapFactory.decodeStream(is, outPadding, alwaysPurgeable(options));
    }

    /**
     * decodeByteArray cannot report nine-patch padding. So the stream is read fully into memory
     * only when no padding is requested; otherwise the decode reads from the stream directly.
     */
    private static Bitmap alternateDecodeStream(
            InputStream is, Rect outPadding, BitmapFactory.Options options) throws IOException {
        Bitmap result = null;
        BitmapFactory.Options workingOptions = alwaysPurgeable(options);

        if(outPadding == null) {
            byte[] byteArray = StreamUtil.getBytesFromStream(is);
            result = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, workingOptions);
        } else {
            result = BitmapFactory.decodeStream(is, outPadding, workingOptions);
        }

        return result;
    }

    public static Bitmap decodeStream(InputStream is) throws IOException {
        // Goes through the non-throwing decodeStream overload, not alternateDecodeStream.
        return decodeStream(is, null, getDefaultOptions());
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd, Rect outPadding, BitmapFactory.Options options) {
        return BitmapFactory.decodeFileDescriptor(fd, outPadding, alwaysPurgeable(options));
    }

    public static Bitmap decodeFileDescriptor(FileDescriptor fd) {
        return BitmapFactory.decodeFileDescriptor(fd, null, getDefaultOptions());
    }

}
