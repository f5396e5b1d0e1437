/*
 * Wraps another file cache so that entry contents are stored encrypted and read back decrypted. On
 * insert, the caller's writer is fed a Crypto output stream that encrypts into the delegate's
 * file, and the header Crypto produces is saved as the delegate's metadata for that key. On
 * lookup, the delegate's resource and that metadata are paired in a DecryptingBinaryResource,
 * which decrypts only when its input is opened. The Entity given to Crypto is built from the key's
 * file cache key on both paths, so reads must use the same key as the write. Housekeeping,
 * probing, registration and event calls pass straight to the delegate.
 */
package com.facebook.ui.media.cache;

import com.facebook.analytics.HoneyClientEvent;
import com.facebook.cache.CacheSyndicator;
import com.facebook.common.binaryresource.BinaryResource;
import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyNotFoundException;
import com.google.common.base.Preconditions;
import com.google.common.io.ByteStreams;
import com.google.common.io.NullOutputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class EncryptedFileCache<KeyT extends MediaCacheKey>
    implements FileCache<KeyT, BinaryResource> {

  /**
   * Delegate that holds the ciphertext for each key and, as that key's metadata, the encryption
   * header.
   */
  private FileCache<KeyT, ? extends BinaryResource> mOriginal;
  private Crypto mCrypto;

  public EncryptedFileCache(FileCache<KeyT, ? extends BinaryResource> delegate, Crypto crypto) {
    mOriginal = delegate;
    mCrypto = crypto;
  }

  public boolean isEnabled() {
    return mOriginal.isEnabled();
  }

  public BinaryResource getResource(final KeyT key) {
    BinaryResource encryptedResource = mOriginal.getResource(key);
    if (encryptedResource == null) {
      return null;
    }

    // Without the stored header the entry cannot be decrypted, so missing or empty metadata counts
    // as a miss even when the data file exists.
    byte[] metadata = mOriginal.getMetadata(key);
    if (metadata == null || metadata.length == 0) {
      return null;
    }

    return new DecryptingBinaryResource(key, mCrypto, encryptedResource, metadata);
  }

  public byte[] getMetadata(KeyT key) {
    // the stored metadata holds the encryption header and is not exposed to callers
    return new byte[0];
  }

  public boolean hasKey(final KeyT key) {
    return mOriginal.hasKey(key);
  }

  public boolean probe(final KeyT key) {
    return mOriginal.probe(key);
  }

  public BinaryResource insert(final KeyT key, final WriterCallback writer) {
    // Receives the header Crypto writes while encrypting; it is filled inside the delegate's
    // callback and read again after insert returns to build the resource. The 100 is only an
    // initial capacity.
    final ByteArrayOutputStream baosMetadata = new ByteArrayOutputStream(100);
    BinaryResource encrypted = mOriginal.insert(key, new WriterCallback() {
      public void write(OutputStream os, OutputStream metadata) throws IOException {
        try {
          // Wrapping os lets toEncrypt be closed, so Crypto can finish its output, without closing
          // the stream the delegate owns.
          OutputStream toEncrypt = mCrypto.getOutputStream(new NonClosingOutputStream(os),
              baosMetadata, new Entity(key.getFileCacheKey()));
          // The wrapped writer's own metadata is discarded, because the delegate's metadata slot
          // carries the encryption header instead.
          writer.write(toEncrypt, new NullOutputStream());
          toEncrypt.close();
          // Written only after toEncrypt is closed, so the header is complete.
          metadata.write(baosMetadata.toByteArray());
        } catch (KeyNotFoundException knfe) {
          // Crypto's checked exceptions are wrapped in an IOException subtype because write may
          // only throw IOException.
          throw new CannotDecryptException(knfe);
        } catch (CryptoInitializationException cie) {
          throw new CannotDecryptException(cie);
        }
      }
    });

    if (encrypted == null) {
      return null;
    }

    return new DecryptingBinaryResource(key, mCrypto, encrypted, baosMetadata.toByteArray());
  }

  /**
   * Routes a plain stream copy through the encrypting insert above; the stream is read to its end
   * but not closed here.
   */
  public BinaryResource insert(final KeyT key, final InputStream stream) {
    return insert(key, new WriterCallback() {
      public void write(OutputStream os, OutputStream metadata) throws IOException {
        ByteStreams.copy(stream, os);
      }
    });
  }

  public void clearOldEntries() {
    mOriginal.clearOldEntries();
  }

  public void clearAll() {
    mOriginal.clearAll();
  }

  public void registerWith(CacheSyndicator cacheSyndicator) {
    mOriginal.registerWith(cacheSyndicator);
  }

  public void unregisterFrom(CacheSyndicator cacheSyndicator) {
    mOriginal.unregisterFrom(cacheSyndicator);
  }

  public void generatePeriodicEvents(final String cacheName, final HoneyClientEvent evt) {
    mOriginal.generatePeriodicEvents(cacheName, evt);
  }

  /**
   * Turns close into a no-op so closing the encrypting stream leaves the underlying stream open.
   */
  private static class NonClosingOutputStream extends FilterOutputStream {
    public NonClosingOutputStream(OutputStream delegate) {
      super(delegate);
    }

    @Override
    public void close() throws IOException {
    }
  }

  /**
   * Pairs an encrypted resource with its header; each getInput call opens a new decrypting stream
   * over a fresh read of the encrypted data.
   */
  private static class DecryptingBinaryResource implements BinaryResource {

    private MediaCacheKey mKey;
    private BinaryResource mEncrypted;
    private Crypto mCrypto;
    private byte[] mMetadata;

    public DecryptingBinaryResource(
        MediaCacheKey key,
        Crypto crypto,
        BinaryResource encrypted,
        byte[] metadata) {
      mKey = Preconditions.checkNotNull(key);
      mEncrypted = Preconditions.checkNotNull(encrypted);
      mCrypto = Preconditions.checkNotNull(crypto);
      mMetadata = metadata;
    }

    public long length() {
      // Reports the stored, encrypted size.
      return mEncrypted.length();
    }

    public InputStream getInput() throws IOException {
      InputStream encryptedInput = (InputStream) mEncrypted.getInput();
      InputStream metadataInput = new ByteArrayInputStream(mMetadata);
      try {
        return mCrypto.getInputStream(encryptedInput, metadataInput,
            new Entity(mKey.getFileCacheKey()));
      } catch (KeyNotFoundException knfe) {
        // The encrypted stream is closed before rethrowing since no caller will receive it.
        encryptedInput.close();
        throw new CannotDecryptException(knfe);
      } catch (CryptoInitializationException cie) {
        encryptedInput.close();
        throw new CannotDecryptException(cie);
      }
    }
  }

  private static class CannotDecryptException extends IOException {
    public CannotDecryptException(Throwable cause) {
      super("Error decrypting");
      initCause(cause);
    }
  }
}
