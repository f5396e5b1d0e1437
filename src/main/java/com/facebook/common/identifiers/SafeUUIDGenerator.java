package com.facebook.common.identifiers;

import android.os.Build;
import android.os.StrictMode;

import java.util.UUID;

public final class SafeUUIDGenerator {

  /**
   * Wrapper around UUID.randomUUID() that allows thread disk reads (to avoid a StrictMode
   * violation).
   *
   * UUID.randomUUID() reads from a random device and is called from the UI thread in some places,
   * which would otherwise lead to a StrictMode violation.
   *
   * Thread disk reads are only allowed for gingerbread+, where StrictMode is available.
   */
  public static UUID randomUUID() {
    // StrictMode exists only from API level 9. Below that there is no policy to relax, so the call
    // goes straight through.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
      // Ignore thread disk reads policy for UUID#randomUUID, in order to avoid StrictMode
      // violations.
      StrictMode.ThreadPolicy strictMode = StrictMode.allowThreadDiskReads();
      try {
        return UUID.randomUUID();
      } finally {
        // Restores the previous policy even if randomUUID throws, so the relaxed disk-read policy
        // never stays on this thread.
        StrictMode.setThreadPolicy(strictMode);
      }
    } else {
      return UUID.randomUUID();
    }
  }

}
