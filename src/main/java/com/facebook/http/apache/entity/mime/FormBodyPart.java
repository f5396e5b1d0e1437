package com.facebook.http.apache.entity.mime;

import com.facebook.http.apache.entity.mime.content.ContentBody;

/**
 * A named part of a {@link MultipartEntity}: Apache httpmime's form body part, whose body is one
 * of the app's content bodies.
 */
public class FormBodyPart extends org.apache.http.entity.mime.FormBodyPart {
  public FormBodyPart(String name, ContentBody body) {
    super(name, body);
  }

  @Override
  public ContentBody getBody() {
    return (ContentBody) super.getBody();
  }
}
