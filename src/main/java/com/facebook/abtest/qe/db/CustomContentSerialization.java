package com.facebook.abtest.qe.db;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableMap;

import java.io.IOException;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

/**
 * Writes a group's params (an experiment's custom data) to the JSON object kept in the database,
 * and reads them back.
 */
public class CustomContentSerialization {
  private final ObjectMapper mObjectMapper;

  @Inject
  public CustomContentSerialization(ObjectMapper objectMapper) {
    mObjectMapper = objectMapper;
  }

  public String serialize(Map<String, String> customData) {
    try {
      return mObjectMapper.writeValueAsString(customData);
    } catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }

  /**
   * A null column reads as no params.
   */
  public ImmutableMap<String, String> deserialize(@Nullable String json) {
    if (json == null) {
      return ImmutableMap.of();
    }
    try {
      Map<String, String> customData =
          mObjectMapper.readValue(json, new TypeReference<Map<String, String>>() {});
      return ImmutableMap.copyOf(customData);
    } catch (IOException e) {
      throw Throwables.propagate(e);
    }
  }
}
