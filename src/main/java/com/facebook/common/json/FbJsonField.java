/*
 * Wraps one reflected field and fills it from the parser's current JSON value, using the
 * deserializer Jackson finds for the field's generic type.
 */
package com.facebook.common.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JavaType;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.List;

/**
 * One field that an FbJsonDeserializer fills: the JSON value is read as the field's declared
 * (generic) type and set by reflection. An ImmutableList field is read as a list and copied.
 */
public class FbJsonField {
  private final Field mField;

  private FbJsonField(Field field) {
    mField = field;
    // Opened once here so later sets on private fields do not throw IllegalAccessException.
    mField.setAccessible(true);
  }

  public static FbJsonField jsonField(Field field) {
    return new FbJsonField(field);
  }

  void deserialize(Object instance, JsonParser parser, DeserializationContext context)
      throws IOException {
    Object value = null;
    // A JSON null sets a reference field to null; a primitive field is left at its current value,
    // since null cannot be assigned to it.
    if (parser.getCurrentToken() != JsonToken.VALUE_NULL) {
      JavaType type = context.getTypeFactory().constructType(mField.getGenericType());
      boolean immutableList = type.getRawClass() == ImmutableList.class;
      // ImmutableList is read as a plain List with the same element type and copied afterwards;
      // e.g. ImmutableList<String> is read as List<String>.
      if (immutableList) {
        type = context.getTypeFactory().constructCollectionType(List.class, type.containedType(0));
      }
      value = context.findRootValueDeserializer(type).deserialize(parser, context);
      if (immutableList) {
        value = ImmutableList.copyOf((List<?>) value);
      }
    } else if (mField.getType().isPrimitive()) {
      return;
    }
    try {
      mField.set(instance, value);
    } catch (IllegalAccessException e) {
      throw Throwables.propagate(e);
    }
  }
}
