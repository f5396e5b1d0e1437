package com.facebook.ui.media.cache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;

/**
 * Interface for disk storage backend.
 */
public interface DiskStorage<KeyT extends MediaCacheKey> {
  /**
   * One stored entry as yielded by entriesIterator: its size, its timestamp and its backing file.
   */
  interface Entry {
    long getSize();
    long getTimestamp();
    File getCachedFile();
  }

  /**
   * Operations on the storage, obtained only through executeInSession. The implementation of
   * executeInSession closes the session after use.
   */
  interface Session<KeyT> {
    /**
     * Save space. Removes all files in the cache directory.
     */
    void clearAll() throws IOException;
    /**
     * Checks the file system for the file corresponding to key. Heavy-weight operation.
     * @param key Cache key to check for.
     * @return True if a file matching this key exists. False otherwise.
     */
    boolean contains(KeyT key) throws IOException;

    /**
     * Provides a resource file for writing entries.
     * @param key Cache key associated with the entry.
     * @return File for writing. Caller must change extension / structure before
     *         committing the written file with commitWrittenFile()
     * @return Full path to file to be used with commitWrittenFile() to make the entry visible.
     */
    File createFileForWriting(KeyT key) throws IOException;

    /**
     * Makes the written cache file visible.
     * WARNING: cache file is managed by the cache afterwards and shouldn't be written to, since this
     * will result in corrupted entries.
     * @param key Cache key previously provided to createFileForWriting()
     * @param toRename Filename returned from createFileForWriting(), with desired extension
     * @param metadata Metadata to attach to the cache entry
     */
    File commitWrittenFile(KeyT key, File toRename, byte[] metadata) throws IOException;

    /**
     * Returns an InputStream for reading a cache entry.
     * @param key Cache key associated with the entry.
     * @return InputStream for consuming entry contents. Caller must close.
     */
    InputStream getInputStream(KeyT key) throws IOException;

    /**
     *@param key Cache key to provide metadata for.
     * @return The contents of the metadata file as a byte array
     */
    byte[] getMetadata(KeyT key) throws IOException;

    /**
     * Updates the last-access timestamp of an entry in the file system cache.
     *
     * @param key the cache key to check access time for
     * @return true if the file was accessed, false if the file was not found.
     */
    boolean touch(KeyT key) throws IOException;

    /**
     * Returns file path in the cache corresponding to the key provided.
     * @param key Cache key to provide file for.
     * @return File path in the file system corresponding to the resource associated with the key.
     */
    File getFile(KeyT key) throws IOException;

    /**
     * @return Entries in the cache.
     */
    Iterator<DiskStorage.Entry> entriesIterator() throws IOException;

    /**
     * Removes unexpected files from the storage.
     */
    void purgeUnexpectedFiles();

    /**
     * Deletes an entry in the cache.
     * @param entry Entry to delete.
     * @return Size of the entry if it could be deleted. 0 otherwise.
     */
    long remove(Entry entry);

    /**
     * Running totals for one category of files. Each add raises count by one and size by the given
     * length.
     */
    static class FilesInfo {
      public long size;
      public int count;
      /**
       * Zeroes both totals so the same instance can be reused for another pass.
       */
      public void reset() {
        this.size = 0;
        this.count = 0;
      }

      /**
       * Uses File.length(), which is 0 for a file that no longer exists.
       */
      public void add(File file) {
        add(file.length());
      }

      public void add(long size) {
        this.count++;
        this.size += size;
      }
    }

    /**
     * Each of these returns the totals for one category: unexpected directories, unexpected files,
     * failed deletions, insertions and removals.
     */
    public FilesInfo unexpectedDirectories();
    public FilesInfo unexpectedInfo();
    public FilesInfo unableToDeleteInfo();
    public FilesInfo insertionInfo();
    public FilesInfo removedInfo();
  }

  /**
   * The value returned by execute becomes the result of executeInSession. Any IOException thrown
   * by execute propagates to that caller.
   */
  interface SessionCallback<KeyT, T> {
    public T execute(Session<KeyT> session) throws IOException;
  }

  /**
   * Delegate to perform cache transactions.
   * It is the responsibility of the implementation of this method to close the session after use.
   */
  <T> T executeInSession(SessionCallback<KeyT, T> callback) throws IOException;
}
