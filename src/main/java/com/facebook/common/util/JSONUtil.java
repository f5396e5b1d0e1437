package com.facebook.common.util;

import com.fasterxml.jackson.databind.JsonNode;

/**
 * Reads values from JSON nodes that may be missing or null.
 */
public class JSONUtil {
  private JSONUtil() {
  }

  /**
   * A number, or a string holding one, as an int; 0 for a missing, null or non-numeric node.
   */
  public static int getInt(JsonNode node) {
    return node == null ? 0 : node.asInt();
  }

  /**
   * A string's text, other values as JSON text; null for a missing or null node.
   */
  public static String getString(JsonNode node) {
    if (node == null || node.isNull()) {
      return null;
    }
    return node.isTextual() ? node.textValue() : node.toString();
  }
}
