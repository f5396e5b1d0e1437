package com.facebook.common.util;

import java.util.Collection;

/**
 * Helpers for building query text.
 */
public class SqlUtil {
  private SqlUtil() {
  }

  /**
   * The values as a parenthesised, comma-separated list of quoted strings, for an IN clause; a
   * quote inside a value is doubled. For example [a, it's] gives ('a','it''s').
   */
  public static String formatInClause(Collection<String> values) {
    StringBuilder clause = new StringBuilder("(");
    boolean first = true;
    for (String value : values) {
      if (!first) {
        clause.append(',');
      }
      first = false;
      clause.append('\'').append(value.replace("'", "''")).append('\'');
    }
    return clause.append(')').toString();
  }
}
