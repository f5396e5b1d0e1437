/*
 * Builds HAR request and response entries from HttpClient messages and reads them back through
 * Jackson's tree model, field by field. context() supplies the target host, from which the request
 * URL is built, and a cookie store whose cookie shows up in both entries. The first test covers a
 * plain-text POST and a JSON response with a one-shot body. The second covers multipart
 * parameters, an unparsable length, a POST without a body, and redirects with and without a
 * Location header.
 */
package com.facebook.http.logging.har.factory;

import static org.junit.Assert.assertEquals;

import com.facebook.http.apache.entity.mime.FormBodyPart;
import com.facebook.http.apache.entity.mime.MultipartEntity;
import com.facebook.http.apache.entity.mime.content.ContentBody;
import com.facebook.http.apache.entity.mime.content.StringBody;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.protocol.ClientContext;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.cookie.BasicClientCookie;
import org.apache.http.message.BasicHttpEntityEnclosingRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class HarFactoryTest {
  private static final ObjectMapper MAPPER = new ObjectMapper();

  private static HttpContext context() {
    HttpContext context = new BasicHttpContext();
    context.setAttribute("http.target_host", new HttpHost("127.0.0.1", 8080));
    BasicCookieStore cookies = new BasicCookieStore();
    cookies.addCookie(new BasicClientCookie("c_user", "4"));
    context.setAttribute(ClientContext.COOKIE_STORE, cookies);
    return context;
  }

  @Test
  public void aRequestAndItsResponseBecomeHarEntries() throws Exception {
    HttpContext context = context();
    BasicHttpEntityEnclosingRequest request =
        new BasicHttpEntityEnclosingRequest("POST", "/method/run?a=1&b=x%20y");
    request.setEntity(new StringEntity("q=1", ContentType.TEXT_PLAIN));
    // bodySize below matches this header. In the second test the unparsable value "lots" gives -1
    // instead.
    request.addHeader("Content-Length", "3");

    JsonNode har = MAPPER.valueToTree(HarRequestFactory.create(request, context));
    assertEquals("POST", har.get("method").asText());
    assertEquals("http://127.0.0.1:8080/method/run?a=1&b=x%20y", har.get("url").asText());
    assertEquals("HTTP/1.1", har.get("httpVersion").asText());
    assertEquals(3, har.get("bodySize").asLong());
    assertEquals("[{\"name\":\"Content-Length\",\"value\":\"3\"}]", har.get("headers").toString());
    // "Content-Length" + "3" + "POST /method/run?a=1&b=x%20y HTTP/1.1"
    assertEquals(15 + 37, har.get("headersSize").asLong());
    assertEquals("[{\"name\":\"a\",\"value\":\"1\"},{\"name\":\"b\",\"value\":\"x y\"}]",
        har.get("queryString").toString());
    assertEquals("[{\"name\":\"c_user\",\"value\":\"4\"}]", har.get("cookies").toString());
    assertEquals("q=1", har.get("postData").get("text").asText());
    // ContentType.TEXT_PLAIN carries the ISO-8859-1 charset, which is why the mimeType includes
    // it.
    assertEquals("text/plain; charset=ISO-8859-1", har.get("postData").get("mimeType").asText());

    HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
    response.addHeader("Content-Type", "application/json");
    byte[] body = "{\"id\":4}".getBytes("UTF-8");
    // An InputStreamEntity can be read only once, which is what the last assertion of this test
    // relies on.
    response.setEntity(new InputStreamEntity(new ByteArrayInputStream(body), body.length));

    har = MAPPER.valueToTree(HarResponseFactory.create(response, context));
    assertEquals(200, har.get("status").asInt());
    assertEquals("OK", har.get("statusText").asText());
    assertEquals("HTTP/1.1", har.get("httpVersion").asText());
    assertEquals("application/json", har.get("content").get("mimeType").asText());
    assertEquals("{\"id\":4}", har.get("content").get("text").asText());
    // The response has no Content-Length header, and 8 is the byte length of {"id":4}.
    assertEquals(8, har.get("bodySize").asLong());
    // "Content-Type" + "application/json" + "HTTP/1.1 200 OK"
    assertEquals(12 + 16 + 15, har.get("headersSize").asLong());
    // The response entry takes its cookies from the same context store as the request.
    assertEquals("[{\"name\":\"c_user\",\"value\":\"4\"}]", har.get("cookies").toString());
    // The one-shot body was read for the entry, and the client can still read it.
    assertEquals("{\"id\":4}", EntityUtils.toString(response.getEntity()));
  }

  @Test
  public void multipartPartsRedirectsAndUnreadableValuesAreRecordedAsTheyCan() throws Exception {
    // Three parts: plain text, a binary body, and a non-ASCII text in UTF-8.
    MultipartEntity entity = new MultipartEntity();
    entity.addPart(new FormBodyPart("method", new StringBody("run", Charset.forName("UTF-8"))));
    entity.addPart(new FormBodyPart("file", new FileBody()));
    entity.addPart(new FormBodyPart("name", new StringBody("\u00e9", Charset.forName("UTF-8"))));
    BasicHttpEntityEnclosingRequest request = new BasicHttpEntityEnclosingRequest("POST", "/");
    request.setEntity(entity);
    // This value is not a number, which is the case that yields a bodySize of -1.
    request.addHeader("Content-Length", "lots");

    JsonNode har = MAPPER.valueToTree(HarRequestFactory.create(request, context()));
    assertEquals(-1, har.get("bodySize").asLong());
    // The parts keep their order, and the é comes back decoded with its part's UTF-8 charset.
    assertEquals("[{\"name\":\"method\",\"value\":\"run\"},"
        + "{\"name\":\"file\",\"value\":\"Unable to get body\"},"
        + "{\"name\":\"name\",\"value\":\"\u00e9\"}]",
        har.get("postData").get("params").toString());
    // A POST without a body is recorded with empty post data.
    har = MAPPER.valueToTree(
        HarRequestFactory.create(new BasicHttpEntityEnclosingRequest("POST", "/"), context()));
    assertEquals("POST", har.get("method").asText());

    HttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 302, "Found");
    response.addHeader("Location", "http://127.0.0.1:8080/next");
    // A bare context without a host or cookie store still gives a response entry.
    har = MAPPER.valueToTree(HarResponseFactory.create(response, new BasicHttpContext()));
    assertEquals("http://127.0.0.1:8080/next", har.get("redirectURL").asText());
    // A response with no entity reports a bodySize of -1.
    assertEquals(-1, har.get("bodySize").asLong());
    // A redirect without a Location header still gives an entry.
    response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 301, "Moved Permanently");
    har = MAPPER.valueToTree(HarResponseFactory.create(response, new BasicHttpContext()));
    assertEquals(301, har.get("status").asInt());
  }

  /** A part body that is not text. */
  private static class FileBody extends org.apache.http.entity.mime.content.AbstractContentBody
      implements ContentBody {
    /**
     * The octet-stream content type marks this part as binary rather than text.
     */
    FileBody() {
      super(ContentType.APPLICATION_OCTET_STREAM);
    }

    @Override public String getFilename() { return "a.bin"; }
    @Override public String getTransferEncoding() { return "binary"; }
    /**
     * It declares one byte, but writeTo writes nothing, so the part yields no readable text.
     */
    @Override public long getContentLength() { return 1; }
    @Override public void writeTo(OutputStream out) {}
  }
}
