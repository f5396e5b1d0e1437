/*
 * Maps the JSON key picSquareUrls onto the private field mPicSquareUrlsWithSizes of PicSquare,
 * resolved by reflection once at class load. getField returns that entry and defers every other
 * key to the FbJsonDeserializer superclass. The constructor registers PicSquare as the target
 * type.
 */
package com.facebook.user.model;

import com.facebook.common.json.FbJsonDeserializer;
import com.facebook.common.json.FbJsonField;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

public class PicSquareDeserializer extends FbJsonDeserializer {
  private static final Map<String, FbJsonField> schema;

  static {
    try {
      Map<String, FbJsonField> schemaRaw = Maps.newHashMap();
      // The JSON key differs from the Java field name, so this entry is what links the two.
      schemaRaw.put("picSquareUrls", FbJsonField.jsonField(
          PicSquare.class.getDeclaredField("mPicSquareUrlsWithSizes")));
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

  public PicSquareDeserializer() {
    init(PicSquare.class);
  }
}
