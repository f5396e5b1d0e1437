package com.facebook.crypto;

import com.facebook.crypto.exception.CryptoInitializationException;
import com.facebook.crypto.exception.KeyNotFoundException;
import com.facebook.crypto.keychain.KeyChain;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in for the crypto library's type (the maker's library is not used), over the JDK's
 * AES-GCM. Each output stream takes the key chain's key and a fresh IV from it; the IV goes to
 * the header stream, the cipher text and its tag to the data stream. The entity is authenticated
 * with the data, so a wrong key, entity or header makes the read fail with an IOException.
 */
public class Crypto {
  private static final String TRANSFORMATION = "AES/GCM/NoPadding";
  private static final int IV_LENGTH = 12;
  private static final int TAG_LENGTH_BITS = 128;

  private final KeyChain mKeyChain;

  public Crypto(KeyChain keyChain) {
    mKeyChain = keyChain;
  }

  /**
   * Whether this device's crypto provider has the cipher.
   */
  public boolean isAvailable() {
    try {
      Cipher.getInstance(TRANSFORMATION);
      return true;
    } catch (GeneralSecurityException e) {
      return false;
    }
  }

  /**
   * Writes the header to headerStream now; the returned stream encrypts into cipherStream and
   * writes the tag and closes cipherStream when it is closed.
   */
  public OutputStream getOutputStream(
      OutputStream cipherStream, OutputStream headerStream, Entity entity)
      throws IOException, CryptoInitializationException, KeyNotFoundException {
    byte[] iv = new byte[IV_LENGTH];
    mKeyChain.getNewIV(iv);
    Cipher cipher = createCipher(Cipher.ENCRYPT_MODE, iv, entity);
    headerStream.write(iv);
    return new CipherOutputStream(cipherStream, cipher);
  }

  /**
   * Reads the header from headerStream; the returned stream decrypts cipherStream.
   */
  public InputStream getInputStream(
      InputStream cipherStream, InputStream headerStream, Entity entity)
      throws IOException, CryptoInitializationException, KeyNotFoundException {
    byte[] iv = new byte[IV_LENGTH];
    new DataInputStream(headerStream).readFully(iv);
    return new CipherInputStream(cipherStream, createCipher(Cipher.DECRYPT_MODE, iv, entity));
  }

  private Cipher createCipher(int mode, byte[] iv, Entity entity)
      throws CryptoInitializationException, KeyNotFoundException {
    byte[] key = mKeyChain.getKey();
    try {
      Cipher cipher = Cipher.getInstance(TRANSFORMATION);
      cipher.init(mode, new SecretKeySpec(key, "AES"), new GCMParameterSpec(TAG_LENGTH_BITS, iv));
      cipher.updateAAD(entity.getBytes());
      return cipher;
    } catch (GeneralSecurityException e) {
      throw new CryptoInitializationException(e);
    }
  }
}
