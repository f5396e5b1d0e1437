/*
 * Maps three JSON keys to fields of Name for the FbJsonDeserializer base class. The schema is
 * built once, by reflection, in a static initializer. getField consults it first and falls back to
 * the superclass for any other key, and the constructor registers Name as the target type.
 */
package com.facebook.user.model;

import com.facebook.common.json.FbJsonDeserializer;
import com.facebook.common.json.FbJsonField;
import com.google.common.base.Throwables;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.Map;

public class NameDeserializer extends FbJsonDeserializer {
  private static final Map<String, FbJsonField> schema;

  static {
    try {
      Map<String, FbJsonField> schemaRaw = Maps.newHashMap();
      schemaRaw.put("lastName", FbJsonField.jsonField(Name.class.getDeclaredField("lastName")));
      schemaRaw.put("displayName", FbJsonField.jsonField(Name.class.getDeclaredField("displayName")));
      schemaRaw.put("firstName", FbJsonField.jsonField(Name.class.getDeclaredField("firstName")));
      schema = Collections.unmodifiableMap(schemaRaw);
    } catch (Exception e) {
      // A field name that Name does not declare makes getDeclaredField throw, and rethrowing it
      // makes class initialization fail rather than leave schema unset.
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

  public NameDeserializer() {
    init(Name.class);
  }
}
