/*
 * Base for encoders that store cache values as BinaryResource. Decoding a resource opens its
 * input, wraps it in a buffer and passes it to the subclass's stream decoder. Subclasses implement
 * both stream directions.
 */
package com.facebook.ui.media.cache;

import com.facebook.common.binaryresource.BinaryResource;
import com.google.common.io.Closeables;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class BaseObjectEncoder<KeyT extends MediaCacheKey, ValueT>
    implements ObjectEncoder<KeyT, ValueT, BinaryResource> {
  @Override
  public ValueT decodeValueFromResource(KeyT key, BinaryResource resource) throws IOException {
    InputStream inputStream = resource.getInput();
    try {
      BufferedInputStream bufferedInput = new BufferedInputStream(inputStream);
      return decodeValueFromStream(key, bufferedInput);
    } finally {
      // The raw stream is closed even when decoding throws, and closeQuietly swallows a close
      // failure so it cannot hide the decode result or exception.
      Closeables.closeQuietly(inputStream);
    }
  }

  @Override
  public abstract ValueT decodeValueFromStream(KeyT key, InputStream inputStream) throws IOException;

  @Override
  public abstract void encodeValueIntoStream(KeyT key, ValueT value, OutputStream outputStream)
      throws IOException;
}
