package com.facebook.common.json;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.google.common.base.Throwables;

import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * Reads a JSON object into a new instance of a class, made with its zero-arg constructor: a
 * subclass names the class with init() and maps each JSON key to a field with getField(). Keys
 * without a field are skipped.
 */
public abstract class FbJsonDeserializer extends JsonDeserializer<Object> {
  private Constructor<?> mConstructor;

  protected void init(Class<?> type) {
    try {
      mConstructor = type.getDeclaredConstructor();
      mConstructor.setAccessible(true);
    } catch (NoSuchMethodException e) {
      throw Throwables.propagate(e);
    }
  }

  /**
   * The field that the JSON key fills, or null to skip the key's value.
   */
  public FbJsonField getField(String fieldName) {
    return null;
  }

  @Override
  public Object deserialize(JsonParser parser, DeserializationContext context)
      throws IOException {
    Object instance;
    try {
      instance = mConstructor.newInstance();
    } catch (ReflectiveOperationException e) {
      throw Throwables.propagate(e);
    }
    JsonToken token = parser.getCurrentToken();
    if (token == JsonToken.START_OBJECT) {
      token = parser.nextToken();
    }
    for (; token == JsonToken.FIELD_NAME; token = parser.nextToken()) {
      FbJsonField field = getField(parser.getCurrentName());
      parser.nextToken();
      if (field == null) {
        parser.skipChildren();
      } else {
        field.deserialize(instance, parser, context);
      }
    }
    return instance;
  }
}
