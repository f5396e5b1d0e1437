package com.facebook.http.apache.entity.mime.content;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;

/**
 * A text part body: Apache httpmime's string body, as one of the app's content bodies.
 */
public class StringBody extends org.apache.http.entity.mime.content.StringBody
    implements ContentBody {
  public StringBody(String text, Charset charset) throws UnsupportedEncodingException {
    super(text, charset);
  }
}
