/*
 * Maps the JSON keys url and size to the same-named fields of PicSquareUrlWithSize, looked up by
 * reflection once when the class loads. getField answers those two keys from the schema and passes
 * any other name to FbJsonDeserializer. The constructor registers PicSquareUrlWithSize as the
 * target type.
 */
package com.facebook.user.model;

import com.facebook.common.json.FbJsonDeserializer;
import com.facebook.common.json.FbJsonField;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

public class PicSquareUrlWithSizeDeserializer extends FbJsonDeserializer {
  private static final Map<String, FbJsonField> schema;

  static {
    try {
      Map<String, FbJsonField> schemaRaw = Maps.newHashMap();
      schemaRaw.put("url",
          FbJsonField.jsonField(PicSquareUrlWithSize.class.getDeclaredField("url")));
      schemaRaw.put("size",
          FbJsonField.jsonField(PicSquareUrlWithSize.class.getDeclaredField("size")));
      // The map is wrapped as unmodifiable so the shared static schema cannot be altered after
      // initialization.
      schema = Collections.unmodifiableMap(schemaRaw);
    } catch (Exception e) {
      throw Throwables.propagate(e);
    }
  }

  @Override
  public FbJsonField getField(String fieldName) {
    // Known fields first, then the superclass lookup
    FbJsonField field = schema.get(fieldName);
    if (field != null) {
      return field;
    }
    return super.getField(fieldName);
  }

  public PicSquareUrlWithSizeDeserializer() {
    init(PicSquareUrlWithSize.class);
  }
}
