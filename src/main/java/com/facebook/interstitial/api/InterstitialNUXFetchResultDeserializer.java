/*
 * Maps the JSON field names of InterstitialNUXFetchResult to its Java fields for the
 * FbJsonDeserializer base class. The schema is built once by reflection in a static block, and
 * getField looks there before falling back to the base class.
 */
package com.facebook.interstitial.api;

import com.facebook.common.json.FbJsonDeserializer;
import com.facebook.common.json.FbJsonField;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

public class InterstitialNUXFetchResultDeserializer extends FbJsonDeserializer {
  private static final Map<String, FbJsonField> schema;
  static {
    try {
      Map<String, FbJsonField> s = Maps.newHashMap();
      {
        // getDeclaredField throws if a field is renamed, and propagate rethrows that unchecked, so
        // a name mismatch fails when this class is loaded.
        s.put("steps", FbJsonField.jsonField(InterstitialNUXFetchResult.class.getDeclaredField("steps")));
        s.put("extra_data", FbJsonField.jsonField(InterstitialNUXFetchResult.class.getDeclaredField("extraData")));
      }
      schema = Collections.unmodifiableMap(s);
    } catch (Exception ex) {
      throw Throwables.propagate(ex);
    }
  }


  @Override
  public FbJsonField getField(String fieldName) {
    FbJsonField field = schema.get(fieldName);
    if (field == null) {
      field = super.getField(fieldName);
    }
    return field;
  }

  public InterstitialNUXFetchResultDeserializer() {
    init(InterstitialNUXFetchResult.class);
  }
}
