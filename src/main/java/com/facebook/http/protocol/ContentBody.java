package com.facebook.http.protocol;

import com.facebook.http.apache.entity.mime.content.AbstractContentBody;

import java.io.IOException;
import java.io.OutputStream;

/**
 * ContentBody implementations need to know their length (for computing
 * the total size of the POST) and be able to write the file into
 * the provided stream.
 */
public abstract class ContentBody extends AbstractContentBody {
  /**
   * The reported length comes from this value, not from what writeTo emits. The two must agree.
   */
  private final int size;
  private final String fileName;

  public ContentBody(final String mimeType, int size, String fileName) {
    super(mimeType);
    this.size = size;
    this.fileName = fileName;
  }

  /**
   * @deprecated Use {@link #writeTo(OutputStream)}
   */
  @Deprecated
  public void writeTo(final OutputStream out, int mode) throws IOException {
    writeTo(out);
  }

  @Override
  public String getTransferEncoding() {
    // Bytes are sent as they are, with no charset; getCharset returns null.
    return "binary";
  }

  @Override
  public String getCharset() {
    return null;
  }

  @Override
  public long getContentLength() {
    return size;
  }

  @Override
  public String getFilename() {
    return fileName;
  }

  @Override
  public abstract void writeTo(final OutputStream out) throws IOException;
}
