package com.facebook.common.json.jsonmirror.types;

/**
 * JMString represents strings. Strings may
 * be optionally formatted. Strings are immutable.
 */
public class JMString extends JMBase {

  /**
   * @param string to be formatted (optional)
   * @return formatted string (optional)
   */
  public String formatString(String string) {
    // No formatting is applied here; the input, even null, is returned unchanged.
    return string;
  }

} // JMString
