package com.facebook.common.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * SHA-1 digests as text.
 */
public class SecureHashUtil {
  private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  private SecureHashUtil() {
  }

  /**
   * The SHA-1 of the text's UTF-8 bytes, as 40 lowercase hex digits.
   */
  public static String makeSHA1Hash(String text) {
    try {
      byte[] digest = sha1(text.getBytes("UTF-8"));
      char[] hex = new char[digest.length * 2];
      for (int i = 0; i < digest.length; i++) {
        hex[2 * i] = HEX_DIGITS[(digest[i] >> 4) & 0xf];
        hex[2 * i + 1] = HEX_DIGITS[digest[i] & 0xf];
      }
      return new String(hex);
    } catch (UnsupportedEncodingException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * The SHA-1 of the bytes in URL-safe Base64 without padding or line breaks, so it can be used as
   * a file name.
   */
  public static String makeSHA1HashBase64(byte[] bytes) {
    return Base64.encodeToString(sha1(bytes), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
  }

  private static byte[] sha1(byte[] bytes) {
    try {
      return MessageDigest.getInstance("SHA-1").digest(bytes);
    } catch (NoSuchAlgorithmException e) {
      throw new RuntimeException(e);
    }
  }
}
