package com.facebook.http.logging.har.factory;

import com.facebook.debug.log.BLog;
import com.facebook.http.apache.entity.mime.MultipartEntity;
import com.facebook.http.logging.har.HarPostData;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * This class will generate Har Post Data objects
 */
public class HarPostDataFactory {
  private static final Class<?> TAG = HarPostDataFactory.class;

  /**
   * This function takes a request and creates a HarPostData Object
   *
   * @param request the request to be analyzed
   * @return a HarPostData Object
   */
  public static HarPostData create(HttpRequest request) {
    HarPostData postData = new HarPostData();

    // Only entity-enclosing requests with an entity carry a body; for any other request an empty
    // HarPostData is returned.
    if (request instanceof HttpEntityEnclosingRequest
        && ((HttpEntityEnclosingRequest) request).getEntity() != null) {
      HttpEntityEnclosingRequest entityEnclosingRequest =
        (HttpEntityEnclosingRequest)request;


      if (!entityEnclosingRequest.getEntity().isRepeatable()) {
        /*
         * We must check if the entity is repeatable and, if not, we
         * must replace the HttpEntity with a type that *is* repeatable
         * or else our actual client will not receive the right
         * entity.
         */
        try {
          entityEnclosingRequest.setEntity(new BufferedHttpEntity(
            entityEnclosingRequest.getEntity()));
        } catch (IOException e) {
          // If buffering fails the original entity stays on the request and is still read below.
          BLog.w(TAG, "Exception buffering entity", e);
        }
      }

      // Pick by type of data submission
      HttpEntity entity = entityEnclosingRequest.getEntity();

      // Multipart bodies are recorded as per-part params rather than text, and get no mime type
      // here.
      if (entity instanceof MultipartEntity) {
        // It is a multipart entity
        MultipartEntity multiEntity = (MultipartEntity)entity;
        postData.setParams(HarParamsFactory.create(multiEntity));
      } else {
        // Otherwise record the body as text
        try {
          // With no charset given, the entity's declared charset is used, else the library's
          // default.
          postData.setText(EntityUtils.toString(entity));
        } catch (IOException e) {
          BLog.w(TAG, "Exception getting text", e);
        }
        // The mime type is set even when reading the text failed.
        if (entity.getContentType() != null) {
          postData.setMimeType(entity.getContentType().getValue());
        }
      }
    }

    return postData;
  }
}
