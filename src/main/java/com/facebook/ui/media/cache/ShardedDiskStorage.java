/*
 * Stores cache entries as files under a versioned folder split into shard folders, where each key
 * maps to a content file (.cnt) and a companion .lru file whose modification time records last
 * access and whose bytes hold metadata. Writes go to a temp file in the key's shard, and
 * commitWrittenFile renames that file into place before writing the .lru file. Every operation
 * runs through executeInSession, which holds one lock and resets the shared session counters
 * before each callback. A purge walk deletes stray, orphaned or stale files, and an entry iterator
 * lists content files for eviction.
 */
package com.facebook.ui.media.cache;

import com.facebook.common.errorreporting.FbErrorReporter;
import com.facebook.common.file.FileTree;
import com.facebook.common.file.FileTreeVisitor;
import com.facebook.common.time.Clock;
import com.facebook.common.util.SecureHashUtil;
import com.facebook.debug.log.BLog;
import com.google.common.annotations.VisibleForTesting;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.io.Files;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;

public class ShardedDiskStorage<KeyT extends MediaCacheKey> implements DiskStorage<KeyT>  {
  private static final String TAG = ShardedDiskStorage.class.getName();

  private static final String LRU_FILE_EXTENSION = ".lru";
  private static final String CONTENT_FILE_EXTENSION = ".cnt";
  private static final String TEMP_FILE_EXTENSION = ".tmp";

  /**
   * Thirty minutes: an .lru timestamp younger than this is not rewritten on access, so repeated
   * reads inside the window leave the file untouched, and temp files older than this are purged.
   */
  private static final long TIMESTAMP_MINIMUM_UPDATE_MS = 30 * 60 * 1000;
  private static final long TEMP_FILE_LIFETIME_MS = TIMESTAMP_MINIMUM_UPDATE_MS;

  /**
   * Bucket count handed to OneLevelSharding; changing it changes the sharding id and therefore the
   * version folder name.
   */
  private static final int BUCKET_COUNT = 100;

  private Clock mClock;
  private FbErrorReporter mErrorReporter;

  private File mDirectory;
  private File mVersionDirectory;

  private Sharding mSharding;
  /**
   * Guards every session; only one session callback runs at a time.
   */
  private Object mLock  = new Object();
  /**
   * Single session object reused by every executeInSession call, so its counters describe only the
   * most recent session.
   */
  private SessionImpl mSession = new SessionImpl();

  public ShardedDiskStorage(Clock clock, File directory, int version, FbErrorReporter errorReporter)
  {
    mClock = clock;
    mErrorReporter = errorReporter;

    mDirectory = directory;

    mSharding = new OneLevelSharding(BUCKET_COUNT);

    // The folder name joins the sharding id and the version number, so changing either yields a
    // new folder, which the next step treats as stale.
    mVersionDirectory = new File(mDirectory, mSharding.getId() + "." + String.valueOf(version));
    recreateDirectoryIfVersionChanges();
  }

  /**
   * Ensure that the storage directory contains only the current version folder.
   * If there are older version folders, just remove the whole directory.
   */
  private void recreateDirectoryIfVersionChanges() {
    // When the root exists but lacks the current version folder, everything under the root is
    // wiped and the version folder recreated; a missing root is left alone here and gets created
    // later by the mkdirs in createFileForWriting.
    if (mDirectory.exists() && !mVersionDirectory.exists()) {
      FileTree.deleteRecursively(mDirectory);
      if (!mVersionDirectory.mkdirs()) {
        mErrorReporter.softReport(TAG, "version directory could not be created: " + mVersionDirectory);
      }
    }
  }

  @VisibleForTesting
  /* package visibility */ File getContentFileFor(KeyT key) {
    return getFileFor(key, FileType.CONTENT);
  }

  @VisibleForTesting
  /* package visibility */ File getLruFileFor(KeyT key) {
    return getFileFor(key, FileType.LRU);
  }

  private File getFileFor(KeyT key, FileType fileType) {
    FileInfo fileInfo = FileInfo.forKey(key, fileType);
    // The shard folder depends only on the hashed key name, so a given key always resolves to the
    // same folder for every file type.
    File folder = mSharding.getShardDirectoryFor(mVersionDirectory, fileInfo.mKeyName);

    return fileInfo.toFile(folder);
  }

  /**
   * Yields parsed info only for a recognised file that sits in the shard folder its key name maps
   * to; a well-named file in the wrong folder returns null and is treated as unexpected.
   */
  private FileInfo getShardFileInfo(File file) {
      FileInfo fileInfo = FileInfo.fromFile(file);

      if (fileInfo != null) {
        File shardFolder = mSharding.getShardDirectoryFor(mVersionDirectory, fileInfo.mKeyName);

        if (!shardFolder.equals(file.getParentFile())) {
         fileInfo = null;
        }
      }

      return fileInfo;
  }

  public <T> T executeInSession(SessionCallback<KeyT, T> callback)  throws IOException {
    synchronized (mLock) {
      // Counters are cleared before the callback so they tally only this session's work.
      mSession.resetInfo();
      return callback.execute(mSession);
    }
  }

  /**
   * Parsed form of a cache file name: the hashed key name plus the file type given by its
   * extension.
   */
  private static class FileInfo {
    public final FileType type;
    public final KeyName mKeyName;

    private FileInfo(FileType type, KeyName keyName)  {
      this.type = type;
      mKeyName = keyName;
    }

    @Override
    public String toString() {
      return type + "(" + mKeyName.name + ")";
    }

    public File toFile(File folder) {
      return new File(folder, mKeyName.name + type.extension);
    }

    public static <KeyT extends MediaCacheKey> FileInfo forKey(KeyT key, FileType fileType) {
      try {
        // UTF-8 is always available, so the checked encoding exception cannot occur in practice
        // and is wrapped as unchecked.
        String hashedKeyName = SecureHashUtil.makeSHA1HashBase64(key.getFileCacheKey().getBytes("UTF-8"));
        return new FileInfo(fileType, new KeyName(hashedKeyName));
      } catch (UnsupportedEncodingException e) {
        throw new RuntimeException(e);
      }
    }

    public File createTempFile(File directory) throws IOException {
      // File.createTempFile inserts a unique part between prefix and suffix, giving
      // "name.<unique>.tmp", which fromFile unwraps by stripping the second dot.
      return File.createTempFile(mKeyName.name + ".", TEMP_FILE_EXTENSION, directory);
    }

    /**
     * Returns null for a name with no dot, a leading dot, an unknown extension, or a key name that
     * KeyName.fromFileName rejects. Example: "abc.cnt" gives CONTENT "abc"; "abc.123.tmp" gives
     * extension ".tmp", then "abc.123" loses ".123" to give TEMP "abc"; ".cnt" gives null.
     */
    public static FileInfo fromFile(File file) {
      FileInfo fileInfo = null;

      String name = file.getName();
      int dotPosition = name.lastIndexOf('.');
      if (dotPosition <= 0) {
        return null;
      }

      String extension = name.substring(dotPosition);
      FileType fileType = FileType.fromExtension(extension);
      if (fileType == null) {
        return null;
      }

      String hashedKeyName = name.substring(0, dotPosition);

      if (fileType.equals(FileType.TEMP)) {
        int secondDotPosition = hashedKeyName.lastIndexOf('.');
        if (secondDotPosition<=0) {
          return null;
        }
        hashedKeyName = hashedKeyName.substring(0, secondDotPosition);
      }

      KeyName keyName = KeyName.fromFileName(hashedKeyName);

      if (keyName != null) {
        fileInfo = new FileInfo(fileType, keyName);
      }

      return fileInfo;
    }
  }

  private static enum FileType {
    CONTENT(CONTENT_FILE_EXTENSION), LRU(LRU_FILE_EXTENSION), TEMP(TEMP_FILE_EXTENSION);

    public final String extension;

    FileType(String extension) {
      this.extension = extension;
    }

    /**
     * Linear search over the three types; an unrecognised extension returns null.
     */
    public static FileType fromExtension(String extension) {
      for (FileType type : FileType.values()) {
        if (type.extension.equals(extension)) {
          return type;
        }
      }

      return null;
    }
  }

  /**
   * Holds the per-session tallies of inserted, removed, undeletable and unexpected files and
   * directories.
   */
  private class SessionImpl implements Session<KeyT> {
    private FilesInfo insertionInfo = new FilesInfo();
    private FilesInfo removedInfo = new FilesInfo();
    private FilesInfo unableToDeleteInfo = new FilesInfo();
    private FilesInfo unexpectedInfo = new FilesInfo();
    private FilesInfo unexpectedDirectories = new FilesInfo();

    public void resetInfo() {
      insertionInfo.reset();
      removedInfo.reset();
      unableToDeleteInfo.reset();
      unexpectedInfo.reset();
      unexpectedDirectories.reset();
    }

    public FilesInfo unableToDeleteInfo() {
      return unableToDeleteInfo;
    }

    public FilesInfo unexpectedInfo() {
      return unexpectedInfo;
    }

    public FilesInfo insertionInfo() {
      return insertionInfo;
    }

    public FilesInfo removedInfo() {
      return removedInfo;
    }

    public FilesInfo unexpectedDirectories() {
      return unexpectedDirectories;
    }

    public void purgeUnexpectedFiles() {
      // Walks from the root rather than the version folder, so leftover folders from other
      // versions are also removed.
      FileTree.walkFileTree(mDirectory, new PurgingVisitor());
    }

    public File createFileForWriting(KeyT key) throws IOException {
      FileInfo fileInfo = FileInfo.forKey(key, FileType.TEMP);
      File folder = mSharding.getShardDirectoryFor(mVersionDirectory, fileInfo.mKeyName);

      // The mkdirs result is ignored; if the folder is still missing, createTempFile throws
      // IOException.
      folder.mkdirs();
      return fileInfo.createTempFile(folder);
    }

    public File commitWrittenFile(KeyT key, File temporary, byte[] metadata) throws IOException {
      File file = getContentFileFor(key);

      // Content is renamed into place before the .lru file is written, so metadata appears only
      // for committed content; on failure the temp file is removed and IOException thrown.
      boolean renamed = temporary.renameTo(file);

      if (!renamed) {
        if (temporary.exists() && !temporary.delete()) {
          BLog.e(TAG, "Could not delete temp file " + temporary);
        }
        throw new IOException("Could not commit file to " + file);
      }

      createLru(key, metadata);
      return file;
    }

    public File getFile(KeyT key) throws IOException {
      File file = getContentFileFor(key);

      // Reading existing content refreshes its access time; a missing file yields null and leaves
      // the .lru alone.
      if (file.exists()) {
        updateLru(key);
      } else {
        file = null;
      }

      return file;
    }

    public byte[] getMetadata(KeyT key) throws IOException {
      File lru = getLruFileFor(key);
      // Returns null when no .lru file exists.
      return lru.exists() ? Files.toByteArray(lru) : null;
    }

    public InputStream getInputStream(KeyT key) throws IOException {
      File file = getFile(key);
      return file == null ? null : new BufferedInputStream(new FileInputStream(file));
    }

    public boolean contains(KeyT key) throws IOException {
      return query(key, false);
    }

    public boolean touch(KeyT key) throws IOException {
      return query(key, true);
    }

    /**
     * contains only checks existence, while touch also refreshes or creates the .lru file whether
     * or not content exists; an IOException from either path returns false.
     */
    private boolean query(KeyT key, boolean touch) throws IOException {
      try {
        File cachedFile = getContentFileFor(key);
        boolean result = cachedFile.exists();

        if (touch) {
          updateLru(key);
        }

        return result;
      } catch (IOException e) {
        return false;
      }
    }

    private void updateLru(KeyT key) throws IOException {
      File lru = getLruFileFor(key);
      long currentTimeMillis = mClock.now();

      if (lru.exists()) {
        long sessionTimeMillis = lru.lastModified();

        // Example: .lru modified at 10:00 and now is 10:20, so 20 minutes is under 30 and nothing
        // is written; at 10:45 the time is reset. A timestamp later than now is also treated as
        // stale and reset.
        boolean timestampIsUpToDate = sessionTimeMillis <= currentTimeMillis &&
            currentTimeMillis - sessionTimeMillis < TIMESTAMP_MINIMUM_UPDATE_MS;

        if (!timestampIsUpToDate) {
            lru.setLastModified(currentTimeMillis);
        }

      } else {
          // A missing .lru file is created with empty metadata.
          createLru(lru, new byte[0]);
      }
    }

    private void createLru(KeyT key, byte[] metadata) throws IOException {
      createLru(getLruFileFor(key), metadata);
    }

    /**
     * Metadata must be non-null; the bytes overwrite the file, then its time is set from mClock so
     * LRU order follows the injected clock rather than the write time.
     */
    private void createLru(File lru, byte[] metadata) throws IOException {

      Preconditions.checkNotNull(metadata);
      Files.write(metadata, lru);
      lru.setLastModified(mClock.now());
    }


    public void clearAll() {
      FileTree.deleteContents(mDirectory);
    }

    /**
     * Entries must come from entriesIterator, because of the cast. Returns bytes freed: 0 when the
     * content is already gone (its .lru is still deleted), -1 when deleting the content fails, in
     * which case the .lru is kept and the file is recorded as undeletable.
     */
    public long remove(Entry entry) {
      EntryImpl entryImpl = (EntryImpl) entry;

      long freedSize;
      File cachedFile = entryImpl.getCachedFile();

      if (!cachedFile.exists()) {

        entryImpl.getLruFile().delete();
        freedSize = 0;

      } else {
        freedSize = cachedFile.length();

        boolean contentDeleted = cachedFile.delete();

        if (contentDeleted) {
          entryImpl.getLruFile().delete();
          removedInfo().add(freedSize);
        } else {
          unableToDeleteInfo().add(entryImpl.cachedFile);
          freedSize = -1;
        }
      }

      return freedSize;
    }

    public Iterator<Entry> entriesIterator() throws IOException {
      // The file list is collected up front, so removals during iteration do not disturb it.
      List<File> cacheFiles = getCacheFiles();
      final Iterator<File> filesIterator = cacheFiles.iterator();

      return new Iterator<Entry>() {
        private Entry lastEntry;

        @Override
        public boolean hasNext() {
          return filesIterator.hasNext();
        }

        @Override
        public Entry next() {
          lastEntry = new EntryImpl(filesIterator.next());
          return lastEntry;
        }

        @Override
        public void remove() {
          // remove before any next call is rejected.
          if (lastEntry == null) {
            throw new IllegalStateException("Can't call remove() without calling next() first");
          }

          SessionImpl.this.remove(lastEntry);
        }
      };
    }

    private List<File> getCacheFiles() {
      ContentFilesCollector collector = new ContentFilesCollector();
      FileTree.walkFileTree(mVersionDirectory, collector);

      return collector.getFiles();
    }

    /**
     * Tracks whether the walk is inside the version folder; any file outside it, or inside but not
     * expected, is counted and deleted.
     */
    private class PurgingVisitor implements FileTreeVisitor {
      private boolean insideVersionDirectory = false;

      @Override
      public void preVisitDirectory(File directory) {
        if (!insideVersionDirectory && directory.equals(mVersionDirectory)) {
          insideVersionDirectory = true;
        }
      }

      @Override
      public void visitFile(File file) {
        if (!insideVersionDirectory || !isExpectedFile(file)) {
          unexpectedInfo().add(file);
          file.delete();
        }
      }

      /**
       * For folders other than the root: outside the version folder they are deleted and counted
       * with zero size; inside it, including the version folder itself, they are deleted only when
       * empty, since File.delete cannot remove a non-empty folder.
       */
      @Override
      public void postVisitDirectory(File directory) {
        if (!mDirectory.equals(directory)) {

          if (!insideVersionDirectory) {
            directory.delete();
            unexpectedDirectories().add(0L);
          } else {
            File[] list = directory.listFiles();
            if (list == null || list.length == 0) {
              directory.delete();
            }
          }
        }

        // Leaving the version folder clears the flag, so sibling folders visited afterwards count
        // as outside.
        if (insideVersionDirectory && directory.equals(mVersionDirectory)) {
          insideVersionDirectory = false;
        }
      }

      /**
       * A content file is expected only when its .lru sibling exists, and vice versa; a temp file
       * only while recent. Unparseable or misplaced files are unexpected.
       */
      private boolean isExpectedFile(File file) {
        boolean result = false;

        FileInfo fileInfo = getShardFileInfo(file);
        if (fileInfo != null) {

          switch (fileInfo.type) {
          case CONTENT:
            result = fileExists(file.getParentFile(), fileInfo.mKeyName, FileType.LRU);
          break;
          case LRU:
            result = fileExists(file.getParentFile(), fileInfo.mKeyName, FileType.CONTENT);
          break;
          case TEMP:
            result = isRecentFile(file);
          break;
          }
        }

       return result;
     }

     private boolean fileExists(File folder, KeyName keyName, FileType fileType) {
      FileInfo fileInfo = new FileInfo(fileType, keyName);
      File file = fileInfo.toFile(folder);

      return file.exists();
     }

     private boolean isRecentFile(File file) {
      // Example: at 12:00, temp files modified after 11:30 are kept.
      return file.lastModified() > mClock.now() - TEMP_FILE_LIFETIME_MS;
     }

    }

    /**
     * Collects content files whose names parse and that lie in their correct shard folder.
     */
    private class ContentFilesCollector implements FileTreeVisitor {
      private ImmutableList.Builder<File> result = ImmutableList.<File>builder();

      @Override
      public void preVisitDirectory(File directory) {
      }

      @Override
      public void visitFile(File file) {
        FileInfo fileInfo = getShardFileInfo(file);

        if (fileInfo != null && fileInfo.type == FileType.CONTENT) {
          result.add(file);
        }
      }

      @Override
      public void postVisitDirectory(File directory) {
      }

      public List<File> getFiles() {
        return result.build();
      }
    }
  }

  /**
   * Entry whose size, timestamp and .lru path are read lazily and cached; -1 marks a value not yet
   * read.
   */
  private class EntryImpl implements Entry {
    private final File cachedFile;
    private long timestamp;
    private long size;
    private File lruFile;

    private EntryImpl(File cachedFile) {
      this.cachedFile = cachedFile;
      this.size = -1;
      this.timestamp = -1;
    }

    public long getTimestamp() {
      if (timestamp < 0) {
        // Creates a missing .lru first, so the timestamp reflects that creation instead of the 0
        // that File.lastModified reports for an absent file.
        ensureLruFile();
        timestamp = getLruFile().lastModified();
      }

      return timestamp;
    }

    public File getCachedFile() {
      return cachedFile;
    }

    public long getSize() {
      if (size < 0) {
        // Cached after the first read, so later changes to the file are not seen.
        size = cachedFile.length();
        }

      return size;
    }

    public File getLruFile() {
      if (lruFile == null) {
        lruFile = getLruFileForContentFile(cachedFile);
      }

      return lruFile;
    }

    private File getLruFileForContentFile(File cachedFile) {
      FileInfo info = FileInfo.fromFile(cachedFile);
      // The .lru sibling shares the content file's key name and folder and differs only in
      // extension.
      FileInfo lruFileInfo = new FileInfo(FileType.LRU, info.mKeyName);

      return lruFileInfo.toFile(cachedFile.getParentFile());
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
  }
}
