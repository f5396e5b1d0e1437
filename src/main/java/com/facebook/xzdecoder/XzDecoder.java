/*
 * Decompresses XZ data from a file or an app asset into a destination file, using a native library
 * when it loads and otherwise the pure-Java SingleXZInputStream. Each public extraction first
 * calls ensure(), which loads the native library at most once per process, records the result in
 * the static libraryState, and creates or resets this instance's native handle. The native path
 * takes a file path and byte offset, so an uncompressed asset is read straight from the APK at its
 * start offset. A native IOException frees the handle through cleanup(), so the next ensure()
 * allocates a new one.
 */
package com.facebook.xzdecoder;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.os.SystemClock;
import android.util.Log;

import com.facebook.soloader.SoLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.tukaani.xz.SingleXZInputStream;

/**
 * Java wrapper for the C-based XZ library to decompress .xz files.
 *
 * <p>Instances of XzDecoder are not thread-safe. Callers should synchronize on the instance
 * prior to calling any of its methods.
 */
@SuppressLint("LogUse")
public class XzDecoder {
  private static final String TAG = "XZ";
  /**
   * Sentinel meaning no native handle is held; ensure() and cleanup() compare nativeState against
   * it.
   */
  private static final long NULL_STATE = 0L;

  enum LibraryState { NOT_LOADED, NATIVE, JAVA }
  /**
   * Shared by all instances and only assigned inside ensure() while still NOT_LOADED, so once it
   * becomes NATIVE or JAVA it stays that way for the process.
   */
  private static LibraryState libraryState = LibraryState.NOT_LOADED;

  /**
   * Per-instance native decoder handle from initializeState(); holds NULL_STATE until the first
   * native extraction and again after cleanup().
   */
  private long nativeState = NULL_STATE;

  private static native void initializeLibrary();
  private static native long initializeState();

  private static native void reset(long handle);
  private static native void end(long handle);

  /**
   * @return The amount of output written to dest.
   * @throws IOException
   */
  private static native long decompressFile(
      long handle,
      String source,
      long sourceOffset,
      String dest)
      throws IOException;

  private static native void syncInternal();

  /**
   * Frees the native handle only when one exists and the native library is in use; a later
   * extraction allocates a fresh handle through ensure().
   */
  public synchronized void cleanup() {
    if (nativeState != NULL_STATE && libraryState == LibraryState.NATIVE) {
      end(nativeState);
      nativeState = NULL_STATE;
    }
  }

  /**
   * The class lock makes exactly one caller attempt the library load; any Throwable, including a
   * link error, switches the process to the Java fallback.
   */
  private LibraryState ensure() {
    synchronized (XzDecoder.class) {
      if (libraryState == LibraryState.NOT_LOADED) {
        try {
          SoLoader.loadLibrary("fb_xzdecoder");
          initializeLibrary();
          libraryState = LibraryState.NATIVE;
        } catch (Throwable t) {
          Log.e(TAG, "Unable to initialize native library, using Java fallback.", t);
          libraryState = LibraryState.JAVA;
        }
      }
    }
    if (libraryState == LibraryState.NATIVE) {
      if (nativeState == NULL_STATE) {
        nativeState = initializeState();
      } else {
        // A handle kept from an earlier extraction is reset before reuse rather than allocated
        // again.
        reset(nativeState);
      }
    }
    return libraryState;
  }

  public void extractFile(File sourceFile, File destFile) throws IOException {
    if (ensure() == LibraryState.JAVA) {
      extractStream(new FileInputStream(sourceFile), destFile.getAbsolutePath());
    } else {
      extractFileWithOffset(sourceFile.getAbsolutePath(), 0, destFile.getAbsolutePath());
    }
  }

  public void extractAsset(Context context, String assetPath, File destFile) throws IOException {
    if (ensure() == LibraryState.JAVA) {
      extractStream(context.getAssets().open(assetPath), destFile.getAbsolutePath());
    } else {
      AssetFileDescriptor assetDescriptor = null;
      // Stays true only if openFd succeeded, which stops the native extraction from running again
      // after the Java fallback has already written destFile.
      boolean canReadAssetDirectly = true;
      long offset = 0;
      try {
        // openFd throws FileNotFoundException for an asset it cannot expose as a descriptor, such
        // as a compressed one, and that asset is then streamed through the Java decoder.
        assetDescriptor = context.getAssets().openFd(assetPath);
        offset = assetDescriptor.getStartOffset();
      } catch (FileNotFoundException e) {
        Log.e(TAG, "File not found while opening asset. Trying Java implementation.");
        canReadAssetDirectly = false;
        extractStream(context.getAssets().open(assetPath), destFile.getAbsolutePath());
      } finally {
        if (assetDescriptor != null) {
          assetDescriptor.close();
        }
      }

      if (canReadAssetDirectly) {
        // The APK at sourceDir is decoded starting at the asset's offset inside it, so no
        // intermediate copy of the asset is made.
        extractFileWithOffset(
            context.getApplicationInfo().sourceDir,
            offset,
            destFile.getAbsolutePath());
      }
    }
  }

  private void extractFileWithOffset(String source, long offset, String dest) throws IOException {
    long startMillis = SystemClock.elapsedRealtime();
    long outputBytes;
    try {
      outputBytes = decompressFile(nativeState, source, offset, dest);
    } catch (IOException e) {
      // The failed handle is released before rethrowing so the next ensure() starts from a new
      // one.
      cleanup();
      throw e;
    }
    long endMillis = SystemClock.elapsedRealtime();
    Log.v(TAG, outputBytes + " output bytes written in " + (endMillis - startMillis) + "ms");
  }

  private void extractStream(InputStream inputStream, String dest) throws IOException {
    Log.v(TAG, "Decompressing XZ stream into " + dest);

    long startData = SystemClock.elapsedRealtime();
    InputStream instream = inputStream;
    OutputStream outstream = null;
    long outputBytes = 0;
    try {
      final SingleXZInputStream xzInputStream = new SingleXZInputStream(inputStream);
      // Reassigned so the finally block closes the XZ wrapper, which also closes the source; if
      // the constructor throws, the raw stream is still closed.
      instream = xzInputStream;
      outstream = new FileOutputStream(dest);
      byte[] b = new byte[8192];
      int r = -1;
      while ((r = instream.read(b)) != -1) {
        // outputBytes counts decompressed bytes, for example three full 8192-byte reads plus one
        // of 100 give 24676.
        outputBytes += r;
        outstream.write(b, 0, r);
      }
    } finally {
      try {
        if (instream != null) {
          instream.close();
        }
        if (outstream != null) {
          outstream.close();
        }
      } catch (IOException e) {}
    }
    long endData = SystemClock.elapsedRealtime();
    Log.v(TAG, outputBytes + " output bytes written in " + (endData - startData) + "ms");
  }

  /**
   * Does nothing unless the native library loaded, and ignores any Throwable from the native call.
   */
  public static void sync() {
    if (libraryState == LibraryState.NATIVE) {
      try {
        syncInternal();
      } catch(Throwable t) {
        // Failures here are ignored.
      }
    }
  }
}
