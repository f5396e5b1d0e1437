package com.facebook.ui.images.fetch;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Used for determining a WEBP type.
 */
public class WebpTypeChecker {
  public enum WebpType {
    NO_WEBP, STATIC_WEBP, ANIMATED_WEBP
  }

  /**
   * Covers bytes 0 to 20: the RIFF tag, the 4-byte length, the WEBP tag, the first chunk tag, the
   * chunk size, and byte 20, the VP8X flags byte, which is tested below.
   */
  public static final int HEADER_SIZE = 21;
  private static final byte[] RIFF_BYTES = asciiBytes("RIFF");
  private static final byte[] WEBP_BYTES = asciiBytes("WEBP");
  private static final byte[] VP8X_BYTES = asciiBytes("VP8X");

  private static byte[] asciiBytes(String string) {
    try {
      return string.getBytes("ASCII");
    } catch (UnsupportedEncodingException uee) {
      throw new RuntimeException("ASCII not found!", uee);
    }
  }

  /**
   * Needs at least HEADER_SIZE bytes; a shorter array can throw ArrayIndexOutOfBoundsException.
   */
  public static WebpType getType(byte[] headerBytes) throws IOException {

    // Bytes 4 to 7, the RIFF length, are not checked.
    boolean isWebp = headerBytes[0] == RIFF_BYTES[0] &&
                     headerBytes[1] == RIFF_BYTES[1] &&
                     headerBytes[2] == RIFF_BYTES[2] &&
                     headerBytes[3] == RIFF_BYTES[3] &&
                     headerBytes[8] == WEBP_BYTES[0] &&
                     headerBytes[9] == WEBP_BYTES[1] &&
                     headerBytes[10] == WEBP_BYTES[2] &&
                     headerBytes[11] == WEBP_BYTES[3];
    if (!isWebp) {
      return WebpType.NO_WEBP;
    }

    boolean isVp8x = headerBytes[12] == VP8X_BYTES[0] &&
                     headerBytes[13] == VP8X_BYTES[1] &&
                     headerBytes[14] == VP8X_BYTES[2] &&
                     headerBytes[15] == VP8X_BYTES[3];
    boolean isAnimation = isVp8x && (headerBytes[20] & 0x02) == 0x02;
    // Any other WebP, including non-VP8X first chunks, is treated as static.
    if (isVp8x && isAnimation) {
      return WebpType.ANIMATED_WEBP;
    } else {
      return WebpType.STATIC_WEBP;
    }
  }
}
