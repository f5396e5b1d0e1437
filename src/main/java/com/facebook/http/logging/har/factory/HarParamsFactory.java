package com.facebook.http.logging.har.factory;

import com.facebook.http.apache.entity.mime.FormBodyPart;
import com.facebook.http.apache.entity.mime.MultipartEntity;
import com.facebook.http.apache.entity.mime.content.ContentBody;
import com.facebook.http.apache.entity.mime.content.StringBody;
import com.facebook.http.logging.har.HarParams;

import java.io.IOException;
import java.io.Reader;

/**
 * A factory to generate HarParams Objects
 */
public class HarParamsFactory {
  // Used to return when we cannot find a value
  private static final String UNKNOWN_BODY_STRING = "Unable to get body";

  /**
   * Creates HarParams by analyzing a MultipartEntity
   *
   * @param entity the entity to grab fields from
   * @return an array of HarParams objects
   */
  public static HarParams[] create(MultipartEntity entity) {
    FormBodyPart[] parts = entity.getParts();

    // One HarParams per part, in the same order as the entity's parts.
    HarParams[] harParams = new HarParams[parts.length];

    // Loop through the parts, adding them to the params
    for (int i = 0; i < harParams.length; i++) {
      harParams[i] = create(parts[i]);
    }

    return harParams;
  }

  /**
   * This function takes a FormBodyPart and makes a HarParams Object
   * out of it
   *
   * @param bodyPart the body part to make HarParams out of
   * @return a HarParams Object
   */
  public static HarParams create(FormBodyPart bodyPart) {
    HarParams harParams = new HarParams();

    // Convert the bodyPart Name into a Har param name
    harParams.setName(bodyPart.getName());

    // Use a helper function to get the string content body
    harParams.setValue(getContentBody(bodyPart.getBody()));

    return harParams;
  }

  /**
   * Gets the string representation of a multi-part's body. Getting a body
   * is not guaranteed, since custom ContentBody implementations are allowed.
   *
   * @param body the Content Body to read
   * @return The string representation of that body
   *   or UNKNOWN_BODY_STRING
   */
  private static String getContentBody(ContentBody body) {
    String ret = null;

    // For now we can just handle string bodies
    if (body instanceof StringBody) {
      ret = getStringContentBody((StringBody)body);
    }

    // Non-string bodies, and string bodies that were too large or failed to read, fall back to
    // UNKNOWN_BODY_STRING, so the value set on the param is never null.
    if (ret == null) {
      ret = UNKNOWN_BODY_STRING;
    }

    return ret;
  }

  /**
   * This is a helper function for getContentBody, it will attempt to extract
   * a string representation of a StringBody only.
   * <br/>
   * If the body is too large or cannot be read null will be returned
   *
   * @param body the body to return the string from
   * @return the string representation of the body or null
   */
  private static String getStringContentBody(StringBody body) {
    String ret = null;

    long contentLengthLong = body.getContentLength();

    // In this case we have a too large of body to send
    if (contentLengthLong > Integer.MAX_VALUE) {
      return null;
    }

    int contentLength = (int)contentLengthLong;

    // The reported content length sets the buffer size, and only the chars actually read become
    // the string, so the result is at most contentLength chars long.
    char content[] = new char[contentLength];

    try {
      // An IOException here leaves ret null, which getContentBody turns into UNKNOWN_BODY_STRING.
      Reader reader = body.getReader();
      int total = 0;
      int n;
      while (total < contentLength
          && (n = reader.read(content, total, contentLength - total)) != -1) {
        total += n;
      }

      ret = new String(content, 0, total);
    } catch (IOException e) {
      // Do nothing otherwise
    }

    return ret;
  }
}
