package com.facebook.analytics;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.SerializerProvider;
import com.fasterxml.jackson.databind.node.JsonNodeType;
import com.fasterxml.jackson.databind.node.ValueNode;

import java.io.IOException;

/**
 * A parameter value that is JSON text already (such as counters another process stored): it is
 * written into the event as it is, not as a string.
 */
public class RawJsonBlobNode extends ValueNode {
  private final String mJson;

  public RawJsonBlobNode(String json) {
    mJson = json;
  }

  @Override
  public JsonToken asToken() {
    return JsonToken.NOT_AVAILABLE;
  }

  /**
   * Neither a string nor a number, but JSON of any kind, as the value of a plain object is.
   */
  @Override
  public JsonNodeType getNodeType() {
    return JsonNodeType.POJO;
  }

  @Override
  public String asText() {
    return mJson;
  }

  @Override
  public void serialize(JsonGenerator jg, SerializerProvider provider) throws IOException {
    jg.writeRawValue(mJson);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof RawJsonBlobNode && ((RawJsonBlobNode) o).mJson.equals(mJson);
  }

  @Override
  public int hashCode() {
    return mJson.hashCode();
  }

  @Override
  public String toString() {
    return mJson;
  }
}
