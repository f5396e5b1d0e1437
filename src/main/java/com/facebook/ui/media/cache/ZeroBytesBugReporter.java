/*
 * Reports failed writes into the file cache. maybeSendWtfReport acts only when the provider flag
 * allows it and the exception is not a network error. It then builds a text report with the mount
 * table, the outcome of a test write next to the cache directory, and counts of the directory's
 * files by extension. Each diagnostic step catches its own I/O errors and writes them into the
 * report instead of failing.
 */
package com.facebook.ui.media.cache;

import com.facebook.common.util.TriState;
import com.facebook.debug.log.BLog;
import com.facebook.debug.log.WtfToken;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.google.common.io.Files;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;

import javax.inject.Provider;
import javax.net.ssl.SSLException;

class ZeroBytesBugReporter {

  private static Class<?> TAG = ZeroBytesBugReporter.class;
  private static final WtfToken ERROR_WRITING_CACHE = new WtfToken();

  /**
   * Consulted on every report, so the flag can change at run time; a null provider disables
   * reporting.
   */
  private final Provider<TriState> mShouldWtfOnFileCacheWritingProvider;
  private final File mDirectory;

  public ZeroBytesBugReporter(
      Provider<TriState> shouldWtfOnFileCacheWritingProvider,
      File directory) {
    mShouldWtfOnFileCacheWritingProvider = shouldWtfOnFileCacheWritingProvider;
    mDirectory = directory;
  }

  /**
   * Sends a WTF report with diagnostics about a failed cache write, unless reporting is
   * disabled or the exception is a network exception.
   * @param ioe the exception raised while writing to the cache
   * @return whether a WTF report was sent
   */
  public boolean maybeSendWtfReport(IOException ioe) {
    boolean sentWtf = false;
    if (isWtfPermissible() && !isNetworkException(ioe)) {
      sentWtf = true;
      BLog.wtf(ERROR_WRITING_CACHE, TAG, getZeroBytesBugString(), ioe);
    }
    return sentWtf;
  }

  /**
   * An unset tri-state counts as false, so reporting is opt-in.
   */
  private boolean isWtfPermissible() {
    return mShouldWtfOnFileCacheWritingProvider != null &&
        mShouldWtfOnFileCacheWritingProvider.get().asBoolean(false);
  }

  /**
   * Socket, SSL and timeout errors come from the network rather than from storage, so they produce
   * no report.
   */
  private boolean isNetworkException(IOException ioe) {
    return ioe instanceof SocketException ||
           ioe instanceof SSLException ||
           ioe instanceof SocketTimeoutException;
  }

  private String getZeroBytesBugString() {
    StringWriter stringBuilderWriter = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stringBuilderWriter);

    printWriter.println("Failed inserting a file into the cache.");
    logMountsFile(printWriter);
    if (mDirectory == null) {
      printWriter.println("Skipping any directory operations because mDirectory is null");
    } else {
      logAttemptFileCreationInParent(printWriter, mDirectory);
      logDirectoryInformation(printWriter, mDirectory);
    }

    return stringBuilderWriter.toString();
  }

  private static void logAttemptFileCreationInParent(PrintWriter writer, File file) {
    Preconditions.checkNotNull(writer);
    Preconditions.checkNotNull(file);
    // The probe file "test" is created in the cache directory's parent, checking whether that
    // parent is writable.
    File parent = new File(file.getParent(), "test");
    try {
      Files.write(new byte[0], parent);
      writer.println(String.format("Successfully created file: %s", parent.getAbsolutePath()));
    } catch (IOException exception) {
      writer.println("Error creating file:" + exception.toString());
    } finally {
      // Deletion is attempted in finally whether or not the write succeeded, and its outcome is
      // logged as well.
      if (parent.delete()) {
        writer.println(String.format("Successfully deleted file: %s", parent.getAbsolutePath()));
      } else {
        writer.println(String.format("Unable to delete file: %s", parent.getAbsolutePath()));
      }
    }
  }

  private static void logMountsFile(PrintWriter writer) {
    Preconditions.checkNotNull(writer);
    try {
      writer.print("mount: ");

      String mountFile = "/proc/mounts";
      File file = new File(mountFile);
      // The whole mount table is read in the platform default charset; a read failure is logged in
      // its place.
      String mountString = Files.toString(file, Charset.defaultCharset());
      writer.println(mountString);
    } catch (IOException ex) {
      writer.println(ex.toString());
    }
  }

  private static void logDirectoryInformation(PrintWriter writer, File directory) {
    Preconditions.checkNotNull(writer);
    Preconditions.checkNotNull(directory);
    Multiset<String> fileTypes = HashMultiset.create();

    File[] files = directory.listFiles();
    // A null listing is reported as "not a directory", which also covers listing failures.
    if (files == null) {
      writer.println(String.format("'%s' was not a directory", directory.getAbsolutePath()));
    } else {
      writer.println("count of cache files:" + files.length);
      for (File f : files) {
        fileTypes.add(getExtension(f));
      }

      // One line per distinct extension; for example, three "cnt1" files and one file with no
      // extension give two lines.
      for (String extension : fileTypes.elementSet()) {
        writer.println(String.format(
            "File type '%s' had %s files",
            extension,
            fileTypes.count(extension)));
      }
    }
  }

  /**
   * Gets the extension of a file name in lower-case without the dot.
   * Here is an example:
   * "foo/bar/test.jpg" => "jpg"
   */
  private static String getExtension(File f) {
    Preconditions.checkNotNull(f);
    String ext = "";
    String s = f.getName();
    int i = s.lastIndexOf('.');

    // Requiring i > 0 gives names starting with a dot, like ".lru", no extension, and requiring i
    // < length - 1 does the same for a trailing dot; "abc.CNT1" yields "cnt1".
    if (i > 0 &&  i < s.length() - 1) {
      ext = s.substring(i + 1).toLowerCase();
    }
    return ext;
  }
}
