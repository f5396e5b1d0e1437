package com.facebook.http.logging.har.factory;

import com.facebook.http.logging.har.HarResponse;
import com.google.common.base.Charsets;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.CookieStore;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.protocol.HttpContext;

/**
 * This class is used to generate Har Responses
 */
public class HarResponseFactory {
  private static final Class<?> TAG = HarResponseFactory.class;

  /**
   * This method is used to generate a HarResponse Object
   *
   * @param response the response to generate Har data from
   * @param context the client context used to generate cookie data
   * @return a valid HarResponse Object
   */
  public static HarResponse create(HttpResponse response, HttpContext context) {
    HarResponse harResponse = new HarResponse();
    // Status code and reason phrase come from the status line, which must be present.
    harResponse.setStatus(response.getStatusLine().getStatusCode());
    harResponse.setStatusText(response.getStatusLine().getReasonPhrase());
    harResponse.setHttpVersion(response.getProtocolVersion().toString());

    CookieStore cookieStore = (CookieStore) context.getAttribute(
      ClientContext.COOKIE_STORE);

    if (cookieStore != null) {
      harResponse.setCookies(
        HarCookieFactory.create(cookieStore));
    }

    harResponse.setHttpVersion(response.getProtocolVersion().toString());

    Header[] headers = response.getAllHeaders();
    harResponse.setHeaders(HarHeaderFactory.create(headers));

    // If it is a redirect set the redirect URL
    if (harResponse.getStatus() == 301 || harResponse.getStatus() == 302) {
      Header locationHeader = response.getFirstHeader("Location");
      if (locationHeader != null) {
        String location = locationHeader.getValue();

        harResponse.setRedirectURL(location);
      }
    }

    // Content is built before the body size is read, so the size is taken from the possibly
    // buffered entity now on the response.
    harResponse.setContent(HarContentFactory.create(response));
    // Length of body, unknown when the response has no entity
    HttpEntity entity = response.getEntity();
    // -1 means no entity; getContentLength may itself report a negative value when the length is
    // unknown.
    harResponse.setBodySize(entity != null ? entity.getContentLength() : -1);

    // Get length of headers
    long headerSize = HarHeaderFactory.getHeaderSize(headers);

    // Get length of response line
    String responseLine = "HTTP/1.1 " +
      Integer.toString(response.getStatusLine().getStatusCode()) +
      " " + response.getStatusLine().getReasonPhrase();

    // The response line is counted with a fixed "HTTP/1.1" prefix; "HTTP/1.1 200 OK" adds 15
    // bytes.
    headerSize = headerSize + responseLine.getBytes(Charsets.UTF_8).length;

    // Set the total header size
    harResponse.setHeadersSize(headerSize);

    return harResponse;
  }
}
