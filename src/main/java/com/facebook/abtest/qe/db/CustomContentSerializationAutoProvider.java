/*
 * Builds the custom data serializer for the injector around the bound Jackson ObjectMapper, which
 * does its JSON writing and reading.
 */
package com.facebook.abtest.qe.db;

import com.facebook.inject.AbstractProvider;
import com.fasterxml.jackson.databind.ObjectMapper;

public final class CustomContentSerializationAutoProvider
    extends AbstractProvider<CustomContentSerialization> {
  @Override
  public CustomContentSerialization get() {
    return new CustomContentSerialization(getInstance(ObjectMapper.class));
  }
}
