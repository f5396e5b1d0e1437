package com.facebook.http.apache.entity.mime.content;

import org.apache.http.entity.ContentType;

/**
 * A part body of a given MIME type: Apache httpmime's abstract content body, as one of the app's
 * content bodies.
 */
public abstract class AbstractContentBody
    extends org.apache.http.entity.mime.content.AbstractContentBody implements ContentBody {
  public AbstractContentBody(String mimeType) {
    super(ContentType.create(mimeType));
  }
}
