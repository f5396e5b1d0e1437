package com.facebook.ui.images.cache;

import com.facebook.crypto.Crypto;
import com.facebook.crypto.Entity;
import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyNotFoundException;
import com.facebook.ui.images.attachments.ImageAttachmentDecoder;
import com.facebook.ui.media.attachments.MediaAttachmentFactory;
import com.facebook.ui.media.attachments.MediaResourceFactory;
import com.facebook.ui.media.cache.BaseObjectEncoder;
import com.google.common.io.ByteStreams;
import com.google.common.io.Closeables;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

/**
 * See documentation on {@link BaseObjectEncoder}. This class adds on the translation of the
 * encoded image representation into an encrypted format on disk and then back to a memory
 * format on read.
 */
public class ThumbnailEncoder extends BaseObjectEncoder<ImageCacheKey, CachedImage> {

  /** Does the actual encoding of the image data for us.  */
  private ImageEncoder mImageEncoder;
  /** Crypto implementation used to encrypt our data for storage. */
  private Crypto mCrypto;

  @Inject
  public ThumbnailEncoder(
      MediaAttachmentFactory mediaAttachmentFactory,
      ImageAttachmentDecoder imageAttachmentDecoder,
      MediaResourceFactory mediaResourceFactory,
      Crypto crypto) {
    // Built here rather than injected, so each ThumbnailEncoder owns its own ImageEncoder.
    mImageEncoder =
        new ImageEncoder(mediaAttachmentFactory, imageAttachmentDecoder, mediaResourceFactory);
    mCrypto = crypto;
  }

  @Override
  public void encodeValueIntoStream(
      final ImageCacheKey key,
      final CachedImage value,
      final OutputStream outputStream)
      throws IOException {
    // The initial capacity is a wild guess...
    ByteArrayOutputStream plainTextStream = new ByteArrayOutputStream();
    // Receives the key bytes Crypto writes alongside the data. 100 is only a starting capacity;
    // the stream grows as needed.
    ByteArrayOutputStream keysStream = new ByteArrayOutputStream(100);
    OutputStream cryptoOutputStream = null;

    try {
      cryptoOutputStream = mCrypto.getOutputStream(
          plainTextStream,
          keysStream,
          new Entity(key.getFileCacheKey()));
      // Plain image bytes go through the crypto stream, so only encrypted bytes reach
      // plainTextStream.
      mImageEncoder.encodeValueIntoStream(key, value, cryptoOutputStream);
    } catch (CryptoInitializationException cie) {
      throw new ThumbnailCryptoException(cie);
    } catch (KeyNotFoundException knfe) {
      throw new ThumbnailCryptoException(knfe);
    } finally {
      // Both byte arrays are read only after this close, so anything the crypto stream writes on
      // close is included.
      Closeables.closeQuietly(cryptoOutputStream);
    }

    byte[] fileBytes = plainTextStream.toByteArray();
    byte[] keyBytes = keysStream.toByteArray();
    // Write the length of the tag, the tag itself and then the encrypted data.
    new DataOutputStream(outputStream).writeInt(keyBytes.length);
    outputStream.write(keyBytes);
    outputStream.write(fileBytes);
  }

  @Override
  public CachedImage decodeValueFromStream(
      final ImageCacheKey key,
      final InputStream inputStream)
      throws IOException {
    // A short stream throws EOFException here or in readFully. A negative length fails when the
    // array is allocated.
    int keyLength = new DataInputStream(inputStream).readInt();
    byte[] keys = new byte[keyLength];
    ByteStreams.readFully(inputStream, keys);

    // Get the decrypted input stream from the crypto library
    CachedImage imageStreamDecodedBitmap = null;
    InputStream cryptoInputStream = null;
    try {
      // The Entity must come from the same file cache key used when encoding, or decryption fails.
      cryptoInputStream = mCrypto.getInputStream(
          inputStream, new ByteArrayInputStream(keys), new Entity(key.getFileCacheKey()));
      imageStreamDecodedBitmap = mImageEncoder.decodeValueFromStream(key, cryptoInputStream);
    } catch (CryptoInitializationException cie) {
      throw new ThumbnailCryptoException(cie);
    } catch (KeyNotFoundException knfe) {
      throw new ThumbnailCryptoException(knfe);
    } finally {
      Closeables.closeQuietly(cryptoInputStream);
    }
    return imageStreamDecodedBitmap;
  }

  /**
   * We need to wrap error cases into IOException subclasses for our use with this
   * library.
   */
  private static class ThumbnailCryptoException extends IOException {
    /**
     * The cause is attached so crypto failures can pass through methods declared to throw
     * IOException.
     */
    public ThumbnailCryptoException(Throwable cause) {
      super("Error with thumbnail encryption");
      initCause(cause);
    }
  }
}
