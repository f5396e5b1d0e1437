package com.facebook.http.logging.har.factory;

import com.facebook.http.logging.har.HarHeader;
import com.google.common.base.Charsets;

import org.apache.http.Header;

/**
 * A factory to create HarHeader objects.
 */
public class HarHeaderFactory {
  /**
   * This function takes a header object and creates a HarHeader Object
   *
   * @param header the Header Object to create from
   * @return a valid HarHeader Object
   */
  public static HarHeader create(
    Header header) {
    HarHeader harHeader = new HarHeader();

    harHeader.setName(header.getName());
    harHeader.setValue(header.getValue());

    return harHeader;
  }

  /**
   * This function converts a Header Array to a HarHeader Array
   *
   * @param headers the array to be converted
   * @return an array of HarHeader Objects
   */
  public static HarHeader[] create(
    Header headers[]) {
    // Output keeps the input's order and length; an empty input gives an empty array.
    HarHeader[] harHeaders = new HarHeader[headers.length];

    for (int i = 0; i < headers.length; i++) {
      harHeaders[i] = create(headers[i]);
    }

    return harHeaders;
  }

  /**
   * Calculates the byte size of an array of headers
   *
   * @param headers the array of headers to calculate from
   * @return the byte size of the array
   */
  public static long getHeaderSize(Header[] headers) {
    long headerSize = 0;

    for(Header header : headers) {
      // Only the UTF-8 bytes of name and value are counted, with no separators or line breaks. For
      // example, "Host: a.com" counts 4 + 5 = 9 bytes.
      headerSize = headerSize + header.getName().getBytes(Charsets.UTF_8).length;
      headerSize = headerSize + header.getValue().getBytes(Charsets.UTF_8).length ;
    }

    return headerSize;
  }

}
