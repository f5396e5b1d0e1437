package com.facebook.http.logging.har.factory;

import com.facebook.debug.log.BLog;
import com.facebook.http.logging.har.HarRequest;
import com.google.common.base.Charsets;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.ProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.impl.client.RequestWrapper;
import org.apache.http.protocol.HttpContext;

/**
 * This class is used to generate a HarRequest Object
 */
public class HarRequestFactory {
  private static final Class<?> TAG = HarRequestFactory.class;

  /**
   * Creates a HarRequest from an HttpRequest
   *
   * @param httpRequest The request to be converted
   * @param httpContext The context holding the target host and cookies
   */
  public static HarRequest create(HttpRequest httpRequest,
                                  HttpContext httpContext) {
    // Fields set before a ProtocolException stay set, and the partly filled request is still
    // returned.
    HarRequest harRequest = new HarRequest();

    // Building the RequestWrapper throws ProtocolException for an unparseable request URI, which
    // skips every step below.
    try {
      // First we wrap the request
      RequestWrapper requestWrapper = new RequestWrapper(httpRequest);

      // Set the method and the url
      harRequest.setMethod(requestWrapper.getMethod());

      final HttpHost targetHost = (HttpHost) httpContext.getAttribute(
        "http.target_host");

      String url = targetHost.toString() +
        requestWrapper.getRequestLine().getUri();

      harRequest.setUrl(url);

      harRequest.setHttpVersion(requestWrapper.getProtocolVersion().toString());

      // Get the content length of the request
      Header contentHeader = httpRequest.getFirstHeader("Content-Length");
      // -1 marks an unknown body size and is kept when the header is absent or not a number.
      long contentLength = -1;
      if (contentHeader != null) {
        try {
          contentLength = Long.parseLong(contentHeader.getValue());
        } catch (NumberFormatException e) {
          BLog.i(TAG,
            "Was expecting a number but instead got " + contentHeader.getValue());
        }
      }

      harRequest.setBodySize(contentLength);

      Header[] headers = httpRequest.getAllHeaders();
      harRequest.setHeaders(HarHeaderFactory.create(headers));

      // Calculate the header size of the request
      long headerSize = HarHeaderFactory.getHeaderSize(headers);
      // The request line always uses "HTTP/1.1", whatever version was recorded above. For example,
      // "GET /x HTTP/1.1" adds 15 bytes.
      String
        requestLine = requestWrapper.getMethod() + " "
        + requestWrapper.getRequestLine().getUri() + " " + "HTTP/1.1";

      // Add the Request Line to the header size
      headerSize = headerSize + requestLine.getBytes(Charsets.UTF_8).length;

      harRequest.setHeadersSize(headerSize);

      CookieStore cookieStore = (CookieStore) httpContext.getAttribute(
        ClientContext.COOKIE_STORE);

      // Cookies come from the context's whole store, and are left unset when the context has none.
      if (cookieStore != null) {
        harRequest.setCookies(
          HarCookieFactory.create(cookieStore));
      }

      harRequest.setQueryString(
        HarQueryStringFactory.create(requestWrapper));


      // For a non-repeatable body this call replaces the request's entity with a buffered copy, so
      // it must run before the request is sent on.
      harRequest.setPostData(
        HarPostDataFactory.create(httpRequest));

    } catch (ProtocolException e) {
      BLog.i(TAG, "Protocol Exception while wrapping the request", e);
    }
    return harRequest;
  }
}
