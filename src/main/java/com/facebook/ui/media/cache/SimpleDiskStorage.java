/*
 * Stores cache entries as files in one flat directory. Each key maps to a hashed base name with
 * two companion files: a content file holding the data, and an LRU file holding metadata whose
 * modification time records the last access. All work goes through executeInSession, which holds a
 * lock, resets the counters and hands the single shared SessionImpl to the callback, so sessions
 * run one at a time. Writers fill a temp file from createFileForWriting, then commitWrittenFile
 * renames it into place and writes the LRU file. Eviction walks entriesIterator and removes
 * EntryImpl objects, and an EvictionListener tallies the deletions into the session counters.
 */
package com.facebook.ui.media.cache;

import com.facebook.common.time.Clock;
import com.facebook.common.time.SystemClock;
import com.facebook.common.util.SecureHashUtil;
import com.facebook.debug.log.BLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Iterator;

public class SimpleDiskStorage<KeyT extends MediaCacheKey> implements DiskStorage<KeyT> {

  private static final Class<?> TAG = SimpleDiskStorage.class;

  private static final String CONTENT_FILE_EXTENSION = ".cnt";
  private static final String LRU_FILE_EXTENSION = ".lru";
  private static final String TEMP_FILE_EXTENSION = ".tmp";

  /**
   * Accesses within this 30-minute window (1,800,000 ms) of the last recorded one leave the LRU
   * timestamp alone, so frequent reads cost no disk write.
   */
  private static final long CACHE_UPDATE_PERIOD_MS = 30 * 60 * 1000L;

  /**
   * Temp files modified within the last 30 minutes count as writes in progress and are kept by the
   * unexpected-file filter; older ones are treated as unexpected and can be purged.
   */
  static final long TEMP_FILE_LIFETIME_MS = 30 * 60 * 1000L;

  /**
   * Each extension is a base suffix followed by the storage version, so files written under a
   * different version stop matching and fall into the unexpected set.
   */
  private String mCacheFileExtension;
  private String mLruFileExtension;
  private String mTmpFileExtension;

  private Clock mClock;
  private File mDirectory;

  private static final File[] EMPTY_FILES = new File[0];

  private final FilenameFilter mFilterFileWithCacheExtension;
  private final FilenameFilter mFilterFileLruExtension;
  private final FileFilter mFilterRecentTempFiles;
  // an expected file must be either:
  //   1. a cache file
  //   2. an lru file
  //   3. a recent temp file
  // anything else, including directories, is unexpected
  private final FileFilter mFilterUnexpectedFiles;

  // serializes sessions
  private Object mLock = new Object();
  /**
   * One session object is reused by every executeInSession call; its counters describe only the
   * session currently holding mLock.
   */
  private SessionImpl mSession = new SessionImpl();

  /**
   * Works on the enclosing storage's directory, clock and filters; statistics accumulate in the
   * FilesInfo fields until the next resetInfo.
   */
  private class SessionImpl implements Session<KeyT> {

    private DiskStorage.Session.FilesInfo insertionInfo = new DiskStorage.Session.FilesInfo();
    private DiskStorage.Session.FilesInfo removedInfo = new DiskStorage.Session.FilesInfo();
    private DiskStorage.Session.FilesInfo unableToDeleteInfo = new DiskStorage.Session.FilesInfo();
    private DiskStorage.Session.FilesInfo unexpectedInfo = new DiskStorage.Session.FilesInfo();
    private DiskStorage.Session.FilesInfo unexpectedDirectories =
        new DiskStorage.Session.FilesInfo();

    /**
     * Feeds deletion outcomes reported by remove into this session's counters.
     */
    private EvictionListener mEvictionListener = new EvictionListener() {
      @Override
      public void evicted(File file, long size) {
        removedInfo.add(size);
      }

      @Override
      public void unableToDelete(File file) {
        unableToDeleteInfo.add(file);
      }

      @Override
      public void unexpectedFileDeleted(File file) {
        unexpectedInfo.add(file);
      }
    };

    public SessionImpl() {
    }

    public void resetInfo() {
      insertionInfo.reset();
      removedInfo.reset();
      unableToDeleteInfo.reset();
      unexpectedInfo.reset();
      unexpectedDirectories.reset();
    }

    @Override
    public DiskStorage.Session.FilesInfo unableToDeleteInfo() {
      return unableToDeleteInfo;
    }

    @Override
    public DiskStorage.Session.FilesInfo unexpectedInfo() {
      return unexpectedInfo;
    }

    @Override
    public DiskStorage.Session.FilesInfo insertionInfo() {
      return insertionInfo;
    }

    @Override
    public DiskStorage.Session.FilesInfo removedInfo() {
      return removedInfo;
    }

    @Override
    public DiskStorage.Session.FilesInfo unexpectedDirectories() {
      return unexpectedDirectories;
    }

    @Override
    public void purgeUnexpectedFiles() {
      purgeUnexpectedFiles(getUnexpectedFiles());
    }

    @Override
    public File createFileForWriting(KeyT key) throws IOException {
      String fileWithoutExtension = getCacheFilenameWithoutExtension(key);
      // createTempFile inserts a unique part after the hashed name and dot, so concurrent writes
      // for the same key get distinct temp files, e.g. "<hash>.1234.tmp1" for version 1.
      File fileForWriting =
          File.createTempFile(fileWithoutExtension + ".", mTmpFileExtension, mDirectory);
      return fileForWriting;
    }

    @Override
    public File commitWrittenFile(KeyT key, File tempFile, byte metadata[]) throws IOException {
      File targetFile = getCacheFile(key);
      // Content becomes visible under its final name only once it has been fully written to the
      // temp file.
      boolean renamed = tempFile.renameTo(targetFile);
      if (!renamed) {
        // if the rename failed, and the temp file does exist,
        // try to delete it
        if (tempFile.exists()) {
          if (!tempFile.delete()) {
            BLog.e(TAG, "Could not delete temp file " + tempFile);
          }
        }
        // The failure is still thrown after cleanup, so the caller does not treat the key as
        // stored.
        throw new IOException("Could not commit file to " + targetFile);
      }
      // The LRU file is written only after the content file is in place, and it receives the
      // caller's metadata bytes.
      createLru(key, metadata);
      return targetFile;
    }

    /**
     * Recurses into directories before deleting them, because File.delete fails on a non-empty
     * directory; each directory is counted with size 0 in both the unexpected and the directory
     * counters.
     */
    private void purgeUnexpectedFiles(File[] unexpectedFiles) {
      for (File unexpectedFile : unexpectedFiles) {
        if (unexpectedFile.isDirectory()) {
          unexpectedInfo.add(0);
          unexpectedDirectories.add(0);
          purgeUnexpectedFiles(notNull(unexpectedFile.listFiles()));
        } else {
          unexpectedInfo.add(unexpectedFile);
        }
        unexpectedFile.delete();
      }
    }

    @Override
    public File getFile(KeyT key) throws IOException {
      // A hit also refreshes the LRU timestamp; a miss returns null and leaves the LRU file
      // untouched.
      File file = getCacheFile(key);
      if (file.exists()) {
        updateLru(key);
        return file;
      }
      return null;
    }

    @Override
    public byte[] getMetadata(KeyT key) throws IOException {
      File file = getCacheLastAccessedFile(key);
      // Metadata is the whole LRU file; an LRU file recreated by updateLru is empty, so such
      // entries yield a zero-length array.
      return (file == null || !file.exists()) ? null : Files.toByteArray(file);
    }

    @Override
    public InputStream getInputStream(KeyT key) throws IOException {
      File file = getFile(key);
      return (file == null) ? null :
          new BufferedInputStream(new FileInputStream(file));
    }

    @Override
    public boolean contains(KeyT key) throws IOException {
      return query(key, false);
    }

    @Override
    public boolean touch(KeyT key) throws IOException {
      return query(key, true);
    }

    /**
     * With touch, updateLru runs whether or not the content file exists, and any IOException from
     * it makes the result false.
     */
    private boolean query(KeyT key, boolean touch) throws IOException {
      boolean result = false;
      try {
        File file = getCacheFile(key);
        result = file.exists();
        if (touch) {
          updateLru(key);
        }
      } catch (IOException e) {
        result = false;
      }
      return result;
    }

    private void updateLru(KeyT key) throws IOException {
      File file = getCacheLastAccessedFile(key);
      long now = mClock.now();
      if (file.exists()) {
        long lastModified = file.lastModified();
        boolean inTheFuture = (lastModified > now);
        // Example: modified 10 minutes ago is kept, 40 minutes ago is reset to now; a time ahead
        // of the clock is always reset so it cannot keep the entry looking recent.
        boolean needsUpdate = inTheFuture || (now - lastModified >= CACHE_UPDATE_PERIOD_MS);
        if (needsUpdate) {
          file.setLastModified(now);
        }
      } else {
        // A missing LRU file is recreated empty, which also stamps it with the current time.
        createLru(file, new byte[0]);
      }
    }

    private void createLru(KeyT key, byte metadata[]) throws IOException {
      File lruFile = getCacheLastAccessedFile(key);
      createLru(lruFile, metadata);
    }

    private void createLru(File file, byte metadata[]) throws IOException {
      Preconditions.checkNotNull(metadata);
      Files.write(metadata, file);
      // with a system clock the write itself already sets the modification time
      if (!(mClock instanceof SystemClock)) {
        // With another clock, e.g. a test clock, the time is set explicitly so that eviction order
        // follows that clock.
        file.setLastModified(mClock.now());
      }
    }

    @Override
    public void clearAll() {
      // Unlike purgeUnexpectedFiles, this neither recurses nor updates any counter.
      for (File file : notNull(mDirectory.listFiles())) {
        file.delete();
      }
    }

    @Override
    public long remove(DiskStorage.Entry entry) {
      return remove((EntryImpl) entry, mEvictionListener);
    }

    @Override
    public Iterator<DiskStorage.Entry> entriesIterator() throws IOException {
      // The directory listing is taken once, so files added after this call are not iterated.
      File[] files = getCacheFiles();
      final Iterator<File> fileIterator = Arrays.asList(files).iterator();
      return new Iterator<DiskStorage.Entry>() {
        private DiskStorage.Entry lastEntry;

        @Override
        public boolean hasNext() {
          return fileIterator.hasNext();
        }

        @Override
        public DiskStorage.Entry next() {
          lastEntry = new EntryImpl(fileIterator.next());
          return lastEntry;
        }

        @Override
        public void remove() {
          if (lastEntry == null) {
            throw new IllegalStateException("Can't call remove() without calling next() first");
          }
          SessionImpl.this.remove(lastEntry);
        }
      };
    }

    private File[] getUnexpectedFiles() {
      return notNull(mDirectory.listFiles(mFilterUnexpectedFiles));
    }

    private File[] getCacheFiles() {
      return notNull(mDirectory.listFiles(mFilterFileWithCacheExtension));
    }

    /**
     * Deletes the cached file and its associated LRU file.
     *
     * @param eviction {@link EvictionListener} for reporting information about deletes
     * @return the number of bytes evicted, or -1 if the cached file could not be deleted
     */
    private long remove(EntryImpl entry, EvictionListener eviction) {
      File cachedFile = entry.getCachedFile();
      long bytesRemoved = 0;
      // If the content file is already gone, only the orphaned LRU file is deleted and 0 is
      // returned, without notifying the listener.
      if (!cachedFile.exists()) {
        entry.getLruFile().delete();
      } else {
        // The size is read before deleting, since length() reports 0 for a file that no longer
        // exists.
        bytesRemoved = cachedFile.length();
        boolean cacheDeleted = cachedFile.delete();
        if (cacheDeleted) {
          // The LRU file goes only after the content delete succeeds, so a failed delete leaves
          // the entry and its timestamp intact.
          entry.getLruFile().delete();
          eviction.evicted(entry.getLruFile(), bytesRemoved);
        } else {
          eviction.unableToDelete(entry.getLruFile());
          bytesRemoved = -1;
        }
      }
      return bytesRemoved;
    }
  }

  /**
   * The version becomes part of every extension; for example, version 2 gives ".cnt2", ".lru2" and
   * ".tmp2".
   */
  public SimpleDiskStorage(
      Clock clock,
      File directory,
      int version) {
    mClock = clock;
    mDirectory = directory;
    mCacheFileExtension = CONTENT_FILE_EXTENSION + String.valueOf(version);
    mLruFileExtension = LRU_FILE_EXTENSION + String.valueOf(version);
    mTmpFileExtension = TEMP_FILE_EXTENSION + String.valueOf(version);

    mFilterFileWithCacheExtension = new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.endsWith(mCacheFileExtension);
      }
    };
    mFilterFileLruExtension = new FilenameFilter() {
      @Override
      public boolean accept(File dir, String name) {
        return name.endsWith(mLruFileExtension);
      }
    };
    mFilterRecentTempFiles = new FileFilter() {
      @Override
      public boolean accept(File file) {
        return file.getName().endsWith(mTmpFileExtension) &&
          (file.lastModified() > (mClock.now() - TEMP_FILE_LIFETIME_MS));
      }
    };
    // Directories are always unexpected; a regular file is unexpected unless it has the current
    // content or LRU extension or is a recent temp file.
    mFilterUnexpectedFiles = new FileFilter() {
      @Override
      public boolean accept(File file) {
        if (!file.isDirectory()) {
          File parent = file.getParentFile();
          String name = file.getName();
          if (mFilterFileLruExtension.accept(parent, name) ||
              mFilterFileWithCacheExtension.accept(parent, name) ||
              mFilterRecentTempFiles.accept(file)) {
            return false;
          }
          return true;
        }
        return true;
      }
    };
  }

  @Override
  public <T> T executeInSession(SessionCallback<KeyT, T> callback)  throws IOException {
    // The lock is held for the whole callback, serializing sessions, and the counters are reset
    // first so that they reflect only this session.
    synchronized (mLock) {
      mSession.resetInfo();
      return callback.execute(mSession);
    }
  }

  @VisibleForTesting
  File getCacheFile(KeyT key) {
    return getCacheFileWithExtension(key, mCacheFileExtension);
  }

  @VisibleForTesting
  File getCacheLastAccessedFile(KeyT key) {
    return getCacheFileWithExtension(key, mLruFileExtension);
  }

  private File getCacheFileWithExtension(KeyT key, String extension) {
    return new File(mDirectory, getCacheFilenameWithoutExtension(key) + extension);
  }

  /**
   * The key string is encoded as UTF-8, hashed with SHA-1 and Base64-encoded, giving a
   * fixed-length name whatever the key's length; every JVM supports UTF-8, and the checked
   * exception is rethrown unchecked.
   */
  private String getCacheFilenameWithoutExtension(KeyT key) {
    try {
      return SecureHashUtil.makeSHA1HashBase64(key.getFileCacheKey().getBytes("UTF-8"));
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Drops everything from the last period and appends the LRU extension, e.g. "abc.cnt1" becomes
   * "abc.lru1"; a name with no period fails the argument check.
   */
  private File getLruFileForCachedFile(File cachedFile) {
    String cachedFilename = cachedFile.getName();
    int indexOfPeriod = cachedFilename.lastIndexOf('.');
    Preconditions.checkArgument(indexOfPeriod >= 0);
    String baseFilename = cachedFilename.substring(0, indexOfPeriod);
    return new File(cachedFile.getParent(), baseFilename + mLruFileExtension);
  }

  /**
   * listFiles returns null when the path is not a readable directory; an empty array lets the
   * callers' loops simply do nothing.
   */
  private static File[] notNull(File[] files) {
    return files == null ? EMPTY_FILES : files;
  }

  public static interface EvictionListener {
    /** Called when a file is deleted from the cache
     * @param requestedFile the file to be deleted from the cache
     * @param size number of bytes deleted from the cache
     */
    public void evicted(File requestedFile, long size);

    /** Called when a file was not able to be deleted from the cache
     * @param requestedFile the file to be deleted from the cache
     */
    public void unableToDelete(File requestedFile);

    /**
     * The session's listener adds the file to its unexpected counter.
     */
    public void unexpectedFileDeleted(File requestedFile);
  }

  /**
   * Size, timestamp and LRU file are computed on first use and cached; -1 marks a value that has
   * not been computed yet.
   */
  public class EntryImpl implements DiskStorage.Entry {

    private final File cachedFile;
    private File lruFile;
    private long timestamp;
    private long size;

    private EntryImpl(File file) {
      cachedFile = file;
      size = -1;
      timestamp = -1;
    }

    @Override
    public long getTimestamp() {
      if (timestamp < 0) {
        // Creating a missing LRU file first gives the entry the current time; if creation fails,
        // lastModified returns 0 and the entry looks oldest.
        ensureLruFile();
        timestamp = getLruFile().lastModified();
      }
      return timestamp;
    }

    private void ensureLruFile() {
      if (!getLruFile().exists()) {
        try {
          getLruFile().createNewFile();
        } catch (IOException e) {
          BLog.i(TAG, "IOException creating lru file", e);
        }
      }
    }

    @Override
    public File getCachedFile() {
      return cachedFile;
    }

    public File getLruFile() {
      if (lruFile == null) {
        lruFile = getLruFileForCachedFile(cachedFile);
      }
      return lruFile;
    }

    @Override
    public long getSize() {
      if (size < 0) {
        // A content file that has vanished counts as 0 bytes.
        size = cachedFile.exists() ? cachedFile.length() : 0;
      }
      return size;
    }
  }
}
