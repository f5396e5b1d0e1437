/*
 * Binds one shared ObjectMapper, and binds JsonFactory to that mapper's own factory, so both
 * bindings parse with the same configuration.
 */
package com.facebook.common.json;

import com.facebook.inject.AbstractLibraryModule;
import com.facebook.inject.AbstractProvider;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * The app's JSON reader and writer: one ObjectMapper, and the JsonFactory it parses with.
 */
public class FbJsonModule extends AbstractLibraryModule {
  @Override
  protected void configure() {
    bind(ObjectMapper.class).toProvider(new ObjectMapperProvider()).asSingleton();
    bind(JsonFactory.class).toProvider(new JsonFactoryProvider()).asSingleton();
  }

  private static class ObjectMapperProvider extends AbstractProvider<ObjectMapper> {
    @Override
    public ObjectMapper get() {
      return new ObjectMapper();
    }
  }

  private static class JsonFactoryProvider extends AbstractProvider<JsonFactory> {
    @Override
    public JsonFactory get() {
      // Taken from the singleton mapper rather than built anew, so parsers made from it match what
      // the mapper uses.
      return getInstance(ObjectMapper.class).getJsonFactory();
    }
  }
}
