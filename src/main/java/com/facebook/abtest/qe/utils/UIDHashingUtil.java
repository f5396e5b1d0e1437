package com.facebook.abtest.qe.utils;

import com.facebook.common.util.SecureHashUtil;

/**
 * Hashing util used by QE
 */
public class UIDHashingUtil {

  /**
   * Hashes String UID into a String hashed using SHA-1
   */
  public static String hashUID(String uid) {
    // SHA-1 is deterministic, so a given uid maps to the same value on every call.
    return SecureHashUtil.makeSHA1Hash(uid);
  }
}
