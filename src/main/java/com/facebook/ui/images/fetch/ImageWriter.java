package com.facebook.ui.images.fetch;

import android.os.Build;

import com.google.common.io.ByteStreams;
import com.google.common.io.CountingInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.inject.Inject;

/**
 * Auxiliary class for processing fetched image stream
 * There is a default implementation of image fetch logic, where bitmap is just copied to output.
 * Also it supports transcoding of static webp to jpeg with native library.
 *
 * NOTE: This code does not support animated webp, and when presented with such will handle it
 * as regular image.
 *
 */
public class ImageWriter {
  private static final int BUFFER_SIZE = 8 * 1024;
  /**
   * JPEG quality passed to the native transcoder for static WebP input.
   */
  private static final int QUALITY = 80;

  private ItemProcessingCounters mProcessingCounters;

  @Inject
  public ImageWriter(
      @WebpTranscodingMeasuring ItemProcessingCounters processingCounters) {
    mProcessingCounters = processingCounters;
  }

  /**
   * Reads WEBP header for type determination
   * @throws IOException if the stream is shorter than the header or if it throws when read
   */
  private WebpTypeChecker.WebpType getWebpTypeFrom(BufferedInputStream is) throws IOException {
    // The mark limit equals the header size, so reset() in the finally rewinds to byte 0 after a
    // full header read. The copy or transcode that follows then sees the whole stream.
    is.mark(WebpTypeChecker.HEADER_SIZE);
    try {
      byte[] headerBytes = new byte[WebpTypeChecker.HEADER_SIZE];
      // Streams shorter than HEADER_SIZE throw EOFException here, so write() fails on them instead
      // of copying them.
      ByteStreams.readFully(is, headerBytes);
      return WebpTypeChecker.getType(headerBytes);
    } finally {
      is.reset();
    }
  }

  /**
   * This method writes the result of fetching image into os.
   * It can decide if image should be transcoded from .webp to .jpg.
   */
  public void write(InputStream is, OutputStream os) throws IOException {
    BufferedInputStream imageIs = new BufferedInputStream(is, BUFFER_SIZE);
    boolean isStaticWebp = getWebpTypeFrom(imageIs) == WebpTypeChecker.WebpType.STATIC_WEBP;
    // Static WebP is transcoded only below ICE_CREAM_SANDWICH. Every other case copies the bytes
    // unchanged.
    boolean oldVersion = Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    if (isStaticWebp && oldVersion) {
      ItemProcessingCounters.Timing t = mProcessingCounters.beginItem();
      try {
        CountingInputStream cis = new CountingInputStream(imageIs);
        Webp2Jpeg.transcode(cis, os, QUALITY);
        // Records input bytes consumed, not JPEG output size. If transcode throws, no size is set
        // and endItem records nothing.
        t.setSize(cis.getCount());
      } finally {
        t.endItem();
      }
    } else {
      ByteStreams.copy(imageIs, os);
    }
  }
}
