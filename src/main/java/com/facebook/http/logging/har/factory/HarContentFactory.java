package com.facebook.http.logging.har.factory;

import com.facebook.debug.log.BLog;
import com.facebook.http.logging.har.HarContent;

import java.io.IOException;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

/**
 * This class is used to generate Har Content Objects.
 */
public class HarContentFactory {
  private static final Class<?> TAG = HarContentFactory.class;

  /**
   * Creates a Har Content from an HttpResponse
   *
   * @param response The response to grab content from
   * @return a valid HarContent Object
   */
  public static HarContent create(HttpResponse response) {
    // Failures reading the body are logged, not thrown, so the caller always gets a HarContent
    // back, with mime type and text left unset where they could not be read.
    HarContent content = new HarContent();
    final Header contentTypeHeader = response.getFirstHeader("Content-Type");
    if (contentTypeHeader != null) {
      content.setMimeType(contentTypeHeader.getValue());
    }

    HttpEntity entity = response.getEntity();
    if (entity != null) {
      try {
        if (!entity.isRepeatable()) {
          /*
           * We must check if the entity is repeatable and, if not, we
           * must replace the HttpEntity with a type that *is* repeatable
           * or else our actual client will not receive the right
           * entity.
           */
          response.setEntity(new BufferedHttpEntity(response.getEntity()));
          // Fetch the entity again after the swap so the text is read from the buffered copy, and
          // the response keeps a body that can be read again.
          entity = response.getEntity();
        }
        // UTF-8 is only the fallback charset, used when the entity's content type names none.
        content.setText(EntityUtils.toString(entity, HTTP.UTF_8));
      } catch (IOException e) {
        BLog.w(TAG, "Exception getting text ", e);
      }
    }
    return content;
  }
}
