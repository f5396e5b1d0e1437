package com.facebook.common.file;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.text.TextUtils;

import com.facebook.common.executors.DefaultExecutorService;
import com.google.common.io.Closeables;
import com.google.common.io.Files;
import com.google.common.io.InputSupplier;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Enumeration;
import java.util.concurrent.ExecutorService;
import java.util.jar.JarFile;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * A file handling utility class.
 */

@Singleton
public class FileUtil {

  private final ExecutorService mExecutorService;

  /**
   * Simple callback for when all files have been deleted
   *
   */
  public interface DeleteFilesCallback {
    /**
     * numConsidered counts only files not skipped for being newer than the request; lastError
     * holds the last exception message, or an empty string.
     */
    public void onFinish(boolean success, int numDeleted, int numConsidered, String lastError);
  }

  @Inject
  public FileUtil(@DefaultExecutorService ExecutorService executorService) {
    mExecutorService = executorService;
  }

  /**
   * Open a file from the given URI
   * @param fileUri the file URI
   * @return the open file
   */
  public File openFile(URI fileUri) {
    return new File(fileUri);
  }

  /**
   * Open a file from the given filename
   * @param fileName the file name
   * @return the open file
   */
  public File openFile(String fileName) {
    return new File(fileName);
  }

  /**
   * Open a file from the given directory and relative filename
   * @param dir the directory
   * @param fileName the relative file name
   * @return the open file
   */
  public File openFile(File dir, String fileName) {
    return new File(dir, fileName);
  }

  /**
   * Load a file into a new input stream.
   * @param file the file
   * @return a new input stream attached to the file
   * @throws FileNotFoundException
   */
  public InputStream loadFileStream(File file) throws FileNotFoundException {
    return new FileInputStream(file);
  }

  /**
   * Copies the content of the input stream into the given file.
   *
   * Note that the input stream is closed before returning
   * @param inputStream
   * @param file
   * @throws IOException
   */
  public void writeToFile(final InputStream inputStream, File file)
      throws IOException {
    // Lets Guava's supplier-based copy read the caller's stream; every call returns that same
    // stream instead of opening a new one.
    InputSupplier<InputStream> inputSupplier = new InputSupplier<InputStream>() {
      @Override
      public InputStream getInput() throws IOException {
        return inputStream;
      }
    };
    try {
      Files.copy(inputSupplier, file);
    } finally {
      // Closing here closes the caller's stream even when the copy throws.
      inputStream.close();
    }
  }

  /**
   * Creates a {@link StatFs} object for the directory
   * @param directory directory to create the {@link StatFs} object off
   * @return an object of {@link StatFs}
   */
  public StatFs createStatFs(String directory) {
    return new StatFs(directory);
  }

  /**
   * writes content to file which should be in world-readable mode so that
   * the data in the stream can be read by other applications.
   * Returns a File object which has readable permissions and hence
   * can be read and broadcast by downstream applications.
   */
  public File writeToPublicFile(
      Context context,
      ParcelFileDescriptor inputFileDescriptor,
      String filename) {

    File resultFile = null;
    // A null context, null descriptor or empty name returns null without touching the disk.
    if (context != null
        && inputFileDescriptor != null
        && !TextUtils.isEmpty(filename)) {

      // Points at the same path openFileOutput writes to, so the catch block can remove a partly
      // written file.
      resultFile = new File(context.getFilesDir(), filename);
      InputStream inputStream = null;
      FileOutputStream outputStream = null;
      try {
        inputStream = new FileInputStream(inputFileDescriptor.getFileDescriptor());
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 1024);

        outputStream = context.openFileOutput(filename, Context.MODE_WORLD_READABLE);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 1024);

        int value;
        // Copies one byte per call; the 1024-byte buffers absorb the per-call cost.
        while ((value = bufferedInputStream.read()) != -1) {
          bufferedOutputStream.write(value);
        }
        bufferedInputStream.close();
        bufferedOutputStream.flush();
        bufferedOutputStream.close();

      } catch (Exception ex) {
        // On any failure, partial output is deleted and null is returned instead of a truncated
        // file.
        if (resultFile.exists()) {
          resultFile.delete();
        }
        resultFile = null;
      } finally {
        Closeables.closeQuietly(inputStream);
        Closeables.closeQuietly(outputStream);
      }
    }
    return resultFile;
  }

  /**
   * Opens the given file as a jar file.
   * @param file the jar file
   * @return a new jar file
   * @throws IOException Throws IOException if the file is not a valid Jar file
   */
  public JarFile openJarFile(File file) throws IOException {
    return new JarFile(file);
  }

  /**
   * Returns whether the uri is a file uri pointing into the external storage directory.
   */
  public boolean isUriForFileInExternalStorage(Uri uri) {
    boolean isUriForFileInExternalStorage = false;
    if (uri != null && "file".equals(uri.getScheme())) {
      File externalStorageRoot = Environment.getExternalStorageDirectory();
      String externalStorageRootString = Uri.withAppendedPath(Uri.fromFile(externalStorageRoot), "")
          .toString();
      String uriString = uri.toString();
      // This is a plain string prefix test, so the URI must use the same encoded form as the root.
      isUriForFileInExternalStorage = uriString.startsWith(externalStorageRootString);
    }
    return isUriForFileInExternalStorage;
  }

  /***
   * Deletes matching files within a directory, given a pattern to match
   *
   * @param directory
   * @param regularExpressionMatch
   * @return
   */
  public boolean deleteMatchingFilesInDirectory(File directory, String regularExpressionMatch) {
    boolean allDeleted = true;
    // A null or missing directory counts as everything deleted.
    if (directory == null || !directory.exists()) {
      return allDeleted;
    }
    File[] files = directory.listFiles();
    if (files != null) {
      for (File child : files) {
        // String.matches needs the whole name to match, unlike find() in deleteMatchFiles.
        if (child.getName().matches(regularExpressionMatch)) {
          // The loop continues after a failed delete, so every matching file is attempted.
          allDeleted &= child.delete();
        }
      }
    }
    return allDeleted;
  }

  /**
   * Deletes the files in a directory, returns true if all files deleted, false
   * if any could not be deleted
   *
   * @param directory
   * @return
   */
  public boolean deleteFilesInDirectory(File directory) {
    return deleteMatchingFilesInDirectory(directory, ".*");
  }

  /**
   * Deletes files in a directory asynchronously
   *
   * @param directory
   */
  public void deleteFilesInDirectoryAsync(final File directory,
                                          final DeleteFilesCallback callback) {
    // Taken on the caller's thread before queuing, so files written while the task waits in the
    // executor are spared.
    final long snapshotTime = System.currentTimeMillis();
    mExecutorService.execute(new Runnable() {
      @Override
      public void run() {

        boolean success = true;

        int numDeleted = 0;
        int numTotal = 0;

        String errorMessage = "";

        if (directory != null && directory.exists()) {
          File[] files = directory.listFiles();
          if (files != null) {
            for (File child : files) {
              try {
                // skip files that have been modified since the request was issued
                if (child.lastModified() > snapshotTime) {
                  continue;
                }
                ++numTotal;
                if (child.delete()) {
                  ++numDeleted;
                }
              } catch (Exception e) {
                // Only the last message is kept; the loop moves on to the next file.
                errorMessage = e.getMessage();
              }
            }
          }
        }

        // Callback to indicate we've finished deleting files
        if (callback != null) {
          // Success is computed only when a callback exists; an empty directory reports success
          // with 0 of 0.
          success = (numDeleted == numTotal);
          callback.onFinish(success, numDeleted, numTotal, errorMessage);
        }
      }
    });
  }

  /**
   * Writes all top-level contents of a ZIP archive to an output directory.
   *
   * @param zipFile ZIP archive
   * @param outputDirectory top-level archive contents are written into this directory
   * @return true if writing succeeds, false otherwise
   */
  public boolean writeZipTopLevelContentsToFolder(
      File zipFile,
      File outputDirectory) {
    boolean allWritten = true;
    ZipFile zipArchive = null;
    try {
      BufferedInputStream inputStream = null;
      BufferedOutputStream outputStream = null;
      zipArchive = new ZipFile(zipFile);
      Enumeration<? extends ZipEntry> entries = zipArchive.entries();
      while (entries.hasMoreElements()) {
        try {
          ZipEntry entry = entries.nextElement();
          // This implementation writes the file contents only for top-level entries.
          // If we encounter something like res/drawable/image.png we will skip it.
          if (!entry.getName().contains(File.separator)) {
            inputStream = new BufferedInputStream(zipArchive.getInputStream(entry), 1024);
            File outputFile = new File(outputDirectory, entry.getName());
            outputStream = new BufferedOutputStream(new FileOutputStream(outputFile), 1024);
            int singleByte;
            while ((singleByte = inputStream.read()) != -1) {
              outputStream.write(singleByte);
            }
          }
        } finally {
          if (inputStream != null) {
            inputStream.close();
          }
          if (outputStream != null) {
            outputStream.close();
          }
        }
      }
    } catch (IOException e) {
      // Any IOException ends the whole extraction; files already written stay in place.
      allWritten = false;
    } finally {
      Closeables.closeQuietly(zipArchive);
    }
    return allWritten;
  }

  /**
   * Deletes files matching passed conditions from given folder
   * @param folder
   * @param len
   * @param regex
   * @param sizeTohaveInBytes
   * @return
   */
  public boolean deleteMatchFiles(File folder, int len, String regex, long sizeTohaveInBytes) {
    // True if at least one file was deleted.
    boolean del = false;
    if (folder != null && folder.exists() && folder.isDirectory()) {
      Pattern pattern = null;
      // A null or empty regex applies no name filter.
      if (regex != null && regex.length() > 0) {
        pattern = Pattern.compile(regex);
      }

      File[] list = folder.listFiles();

      if (list != null) {
        for (File file : list) {
          // Subdirectories are never deleted.
          if (file == null || file.isDirectory()) {
            continue;
          }

          String name = file.getName();
          // len <= 0 turns off the length filter; len 8 keeps only 8-character names as
          // candidates.
          if (len > 0 && len != name.length()) {
            continue;
          }

          if (pattern != null) {
            Matcher matcher = pattern.matcher(name);
            // find() matches anywhere in the name, not the whole name.
            if (!matcher.find()) {
              continue;
            }
          }
          // Files smaller than sizeTohaveInBytes are kept; a size of 0 or less deletes regardless
          // of length.
          if (file.length() >= sizeTohaveInBytes && file.delete()) {
            del = true;
          }
        }
      }
    }

    return del;
  }
}
