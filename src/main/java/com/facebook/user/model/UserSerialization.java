/*
 * Turns a User into a JSON object string and back with one Jackson ObjectMapper. serialize writes
 * the id, the optional name, the email and phone arrays, the token, the pushable state and the
 * employee flag. deserialize reads those same fields and rebuilds the user through UserBuilder
 * with the type the caller passes.
 */
package com.facebook.user.model;

import com.facebook.common.util.TriState;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.base.Throwables;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.List;

/**
 * Writes a User to a JSON string and reads it back, as the session keeps the logged-in user in
 * preferences. The type is not written: the reader says which it is.
 */
public class UserSerialization {
  private final ObjectMapper mObjectMapper = new ObjectMapper();

  public String serialize(User user) {
    ObjectNode node = mObjectMapper.createObjectNode();
    node.put("uid", user.getId());
    Name name = user.getName();
    if (name != null) {
      node.putObject("name")
          .put("firstName", name.getFirstName())
          .put("lastName", name.getLastName())
          .put("displayName", name.getDisplayName());
    }
    addAll(node.putArray("emails"), user.getEmailAddresses());
    addAll(node.putArray("phones"), user.getPhoneNumbers());
    // A null token is written as JSON null, which deserialize checks with isNull and turns back
    // into null rather than the text "null".
    node.put("auth_token", user.getAuthToken());
    // Written as the enum name, such as UNSET, which TriState.valueOf reads back.
    node.put("is_pushable", user.getIsPushable().name());
    node.put("is_employee", user.getIsEmployee());
    return node.toString();
  }

  public User deserialize(User.Type type, String serializedUser) {
    try {
      JsonNode node = mObjectMapper.readTree(serializedUser);
      // The name is read only when its key is present, so a user serialized without a name comes
      // back with a null name.
      return new UserBuilder()
          .setType(type)
          .setId(node.get("uid").asText())
          .setName(node.has("name") ? mObjectMapper.treeToValue(node.get("name"), Name.class) : null)
          .setEmailAddresses(texts(node.get("emails")))
          .setPhoneNumbers(texts(node.get("phones")))
          .setAuthToken(node.get("auth_token").isNull() ? null : node.get("auth_token").asText())
          .setIsPushable(TriState.valueOf(node.get("is_pushable").asText()))
          .setIsEmployee(node.get("is_employee").asBoolean())
          .build();
    } catch (IOException e) {
      // Throwables.propagate wraps the IOException in a RuntimeException, so callers get no
      // checked exception from malformed JSON.
      throw Throwables.propagate(e);
    }
  }

  private static void addAll(ArrayNode array, List<String> values) {
    for (String value : values) {
      array.add(value);
    }
  }

  private static ImmutableList<String> texts(JsonNode array) {
    ImmutableList.Builder<String> texts = ImmutableList.builder();
    for (JsonNode element : array) {
      texts.add(element.asText());
    }
    return texts.build();
  }
}
