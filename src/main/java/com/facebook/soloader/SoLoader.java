package com.facebook.soloader;

import android.content.Context;
import android.os.Build;
import android.os.StatFs;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

/*
 * A simple native code library loader implementation.
 * Libraries are first loaded with System.loadLibrary(). If that fails, or if the .apk package is
 * newer than the native library folder, the SO is extracted from the zip file of the application
 * package into a folder in the internal storage of the application and loaded using
 * Runtime.load().
 */

public class SoLoader {

  /*
   * We need this exception class to distinguish between exceptions thrown because of wrong
   * order of calls to SoLoader and all other exceptions in the library loading code.
   */
  public static class SoLoaderOrderError extends Exception {
    public SoLoaderOrderError() {
      super("You have called SoLoader.loadLibrary() prior to calling SoLoader.init()!");
    }
  }

  private static final String TAG = "SoLoader";
  private static final boolean DEBUG = false;

  // A folder inside the application private folder where extracted libraries are placed.
  private static final String LIBS_SUBFOLDER = "libs";

  // The path where all the native libraries are expected to be stored in the .apk package zip file
  private final static String APK_LIB_PATH_PREFFIX = "lib/";

  // Use the application context to extract the package path and location of the internal storage
  private static Context mAppContext = null;

  private static String mPackageName = null;

  // Used to check if an .apk package has been re-installed and therefore we need to extract the
  // libraries again.
  private static long mPackageCreated = 0;

  // A flag we use to prevent SoLoader.init() from being called after first load happens
  private static boolean mLoadUsed = false;

  // An internal flag that allows to override the implementation load library.
  private static boolean mIsInTestMode = false;

  private SoLoader() {
    // do not instantiate this. Statics Only!!!
  }

  /**
   *  An internal helper method that allows us to override the behavior of the library loading.
   * @param isInTestMode - set to true if you don't want to actually load the libraries
   */
  public static void setInTestMode(boolean isInTestMode) {
    mIsInTestMode = isInTestMode;
  }

  /**
   * An initialization method - always needs to be called before any library loading.
   */
  public static void init(Context applicationContext) throws SoLoaderOrderError {
    mAppContext = applicationContext;

    // The context is stored before this check, so it stays set even when the call throws.
    if (mLoadUsed) {
      throw new SoLoaderOrderError();
    }
  }

  /**
   * An API for the SO loading. The API is modeled according to System.loadLibrary() API so it can
   * be a drop-in replacement for the use in client code.
   * When SO extraction is not needed the code delegates the load to the System.loadLibrary() call.
   *
   * @param libName - the short library name, as passed to System.loadLibrary()
   * @return true once the library is loaded
   * @throws UnsatisfiedLinkError
   */
  public synchronized static boolean loadLibrary(String libName) throws UnsatisfiedLinkError {
    // Test mode returns before mLoadUsed is set, so init() may still follow.
    if (mIsInTestMode) {
      return true;
    }

    // After this, any init() call throws SoLoaderOrderError.
    mLoadUsed = true;

    String mainErrorMessage = "";
    String mappedLibName = System.mapLibraryName(libName);
    // For example, "foo" on an armeabi-v7a device becomes "lib/armeabi-v7a/libfoo.so".
    String fullSource = APK_LIB_PATH_PREFFIX + Build.CPU_ABI + "/" + mappedLibName;

    // Fall back to cpu abi2 if the so is not in the cpu folder
    String alternativeFullSource = APK_LIB_PATH_PREFFIX + Build.CPU_ABI2 + "/" + mappedLibName;

    File lib_folder = getLibraryFolder();
    File destination = getLocalFile(mappedLibName);

    // Here we designate if we need to recheck if .apk has been updated.
    boolean need_to_update = false;
    // A native library folder older than the package file means the package changed after install.
    // The system copy is then skipped, and the library is extracted again.
    if (lib_folder != null && isPackageSet() && lib_folder.lastModified() < mPackageCreated) {
      need_to_update = true;
    }

    if (!need_to_update) {
      try {
        // If this succeeds, an earlier extracted copy is no longer needed.
        System.loadLibrary(libName);
        // Now that library was successfully loaded, the extracted copy is not needed - delete it.
        if (destination != null) {
          destination.delete();
        }

        return true;
      } catch (UnsatisfiedLinkError e) {
        mainErrorMessage = e.getMessage();
      } catch (Exception e) {
        mainErrorMessage = e.getMessage();
      }
    }

    // if SoLoader.init() wasn't called - throw the original error
    if (mAppContext == null) {
      throw new UnsatisfiedLinkError(mainErrorMessage);
    }

    StringBuilder result = new StringBuilder();
    // The destination is non-null here because mAppContext is set.
    if (!unpackFileFromApk(fullSource, alternativeFullSource, destination, result)) {
      mainErrorMessage = "failed to unpack from apk: " + destination + " Error:" + result.toString();
      throw new UnsatisfiedLinkError(mainErrorMessage);
    }

    final String absolutePath = destination.getAbsolutePath();
    String errorMessage;
    try {
      Runtime.getRuntime().load(absolutePath);
    } catch (UnsatisfiedLinkError e) {
      errorMessage = "failed to load from " + absolutePath + ":" + e.toString();
      throw new UnsatisfiedLinkError(errorMessage);
    }

    return true;
  }

  /**
   * An internal method that extracts the .so file from the current .apk package based on the
   * CPU type.
   * @param sourceFile  - The full path i.e. lib/armeabi-v7a/myawesomelib.so
   * @param sourceFileAlternative - The fall back path for devices whose cpu name is not the same
   *                                as the folder name.
   * @param dest - A file instance where we want to place the SO.
   * @param result - a data holder for error description in case of failure.
   * @return true on success, false otherwise.
   */
  private static boolean unpackFileFromApk(String sourceFile, String sourceFileAlternative,
                                           File dest, StringBuilder result) {
    if (!isPackageSet()) {
      result.append("SoLoader failed to initialize successfully");
      return false;
    }

    // A file extracted after the package was installed can be reused as is.
    if (dest.exists() && dest.lastModified() > mPackageCreated) {
      return true;
    }

    JarFile jarfile = null;
    InputStream is = null;
    OutputStream os = null;

    try {
      jarfile = new JarFile(mPackageName);
      JarEntry entry = jarfile.getJarEntry(sourceFile);
      if (entry == null) {
        result.append("Main so file unavailable:");
        result.append(sourceFile);
        // The error text keeps the main path note even when the alternative entry is found, but it
        // is only used on failure.
        entry = jarfile.getJarEntry(sourceFileAlternative);
        if (entry == null) {
          result.append("Could not load alternative so file:");
          result.append(sourceFileAlternative);
          return false;
        }
      }

      // For a jar entry, getSize() returns -1 when the size is unknown, and -1 always passes the
      // free space check.
      long size = entry.getSize();
      if (!hasFreeSpace(size)) {
        result.append("not enough free space");
        return false;
      }

      is = jarfile.getInputStream(entry);

      os = new BufferedOutputStream(new FileOutputStream(dest));

      int numRead = 0;
      byte[] buf = new byte[16*1024];
      // read() returns -1 at end of stream. A read of 0 bytes writes nothing and loops again.
      do {
        numRead = is.read(buf, 0, buf.length);
        if (numRead > 0) {
          os.write(buf, 0, numRead);
        }
      } while (numRead != -1);

      os.close();
      os = null;
      return true;

    } catch (IOException e) {
      result.append(e.toString());
      dest.delete();
      return false;
    } catch (Exception e) {
      result.append(e.toString());
      dest.delete();
      return false;
    } finally {
      try {
        if (is != null) {
          is.close();
        }
        if (os != null) {
          os.close();
        }
        if (jarfile != null) {
          jarfile.close();
        }
      } catch (IOException e) {
        // Ignored.
      }
    }
  }

  /**
   * Initialize local class members used by the SO loading
   * @return true if and only if all the needed fields were retrieved from the initialization stage.
   */
  private static boolean isPackageSet() {
    if (mAppContext == null) {
      return false;
    }

    // The package path and time are read once and cached for the life of the process.
    if (mPackageName == null) {
      mPackageName = mAppContext.getPackageResourcePath();
      if (mPackageName == null) {
        return false;
      }

      // The package modification time is compared against the library folder and extracted files.
      mPackageCreated = new File(mPackageName).lastModified();
    }

    return true;

  }

  private static boolean hasFreeSpace(long size) {
    StatFs stat = new StatFs(mAppContext.getDir(LIBS_SUBFOLDER, Context.MODE_PRIVATE).getAbsolutePath());

    // The cast keeps the product from overflowing an int. For example, 1,000,000 blocks of 4096
    // bytes give 4,096,000,000, which is above the int maximum.
    long avail = ((long) stat.getAvailableBlocks()) * stat.getBlockSize();

    // Strictly less, so a file exactly the size of the free space is refused.
    return size < avail;

  }

  /**
   * Returns the File that is the alias to a unique library file name in the local application folder.
   * @param libName - a name of the library that we need to extract from .apk
   */
  private static File getLocalFile(String libName) {
    if (mAppContext == null) {
      return null;
    }

    File local_file = mAppContext.getDir(LIBS_SUBFOLDER, Context.MODE_PRIVATE);
    return new File(local_file, libName);
  }

  /**
   * Tries to get a convenient folder to which libraries from all sources can be extracted.
   * @return  A library folder or null if we failed to retrieve one.
   */
  private static File getLibraryFolder() {
    if (mAppContext == null) {
      return null;
    } else if (Build.VERSION.SDK_INT >= 9) {
      return new File(mAppContext.getApplicationInfo().nativeLibraryDir);
    } else {
      // Before API level 9, native libraries are under the lib folder of the data directory.
      return new File(mAppContext.getApplicationInfo().dataDir + "/lib");
    }
  }
}
