package com.facebook.ui.media.cache;

import com.facebook.common.binaryresource.BinaryResource;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Interface for encoding and decoding cache values to and from
 * streams/resources.
 */
public interface ObjectEncoder<KeyT extends MediaCacheKey, ValueT, Resource extends BinaryResource> {

  /**
   * Writes a given value into a stream.
   */
  void encodeValueIntoStream(KeyT key, ValueT object, OutputStream outputStream)
      throws IOException;

  /**
   * Decodes a value from the given binary resource.
   */
  ValueT decodeValueFromResource(KeyT key, Resource binaryResource)
      throws IOException;

  /**
   * Decodes a value from the given stream.
   */
  ValueT decodeValueFromStream(KeyT key, InputStream inputStream) throws IOException;

}
