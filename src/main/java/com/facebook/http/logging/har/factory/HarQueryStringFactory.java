package com.facebook.http.logging.har.factory;

import com.facebook.http.logging.har.HarQueryString;

import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HTTP;

/**
 * Builds HAR query string entries from the query part of a request URI.
 */
public class HarQueryStringFactory {

  /**
   * Converts an HTTP query string name value pair tuple to a HarQueryString
   * Object
   *
   * @param pair The name value pair tuple
   * @return A valid HarQueryString object
   */
  public static HarQueryString create(NameValuePair pair) {
    HarQueryString harQuery = new HarQueryString();

    harQuery.setName(pair.getName());
    harQuery.setValue(pair.getValue());

    return harQuery;
  }

  /**
   * Generates a HarQueryString[] objects from a RequestWrapper Object
   *
   * @param request The request to extract query string info from
   * @return an array of HarQueryString objects
   */
  public static HarQueryString[] create(RequestWrapper request) {
    // Names and values are decoded as UTF-8; a URI without a query gives an empty list and so an
    // empty array.
    List<NameValuePair> nvps = URLEncodedUtils.parse(request.getURI(), HTTP.UTF_8);
    HarQueryString[] queries = new HarQueryString[nvps.size()];

    // size is the next slot to fill, so entries keep the parsed order.
    int size = 0;
    for (NameValuePair pair : nvps) {
      queries[size] = create(pair);
      size++;
    }
    return queries;
  }
}
