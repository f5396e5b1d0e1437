package com.facebook.common.uri;

import android.net.Uri;
import android.os.Bundle;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Maps URI templates to values. A template is a URI in which "{name}" stands for one part of the
 * URI: one or more characters other than '/', '?', '&', '=' and '#'. Everything else must match
 * exactly. Looking up a URI returns the value of the first template put that matches the whole
 * URI, with the parts as decoded strings in a Bundle under their names. For example
 * "fb://profile/{id}" matches "fb://profile/4" with id = "4".
 */
public class UriTemplateMap<T> {

  private static final Pattern PLACEHOLDER = Pattern.compile("\\{([^{}]*)\\}");
  private static final Pattern PLACEHOLDER_NAME = Pattern.compile("[A-Za-z_][A-Za-z0-9_]*");
  private static final String PART = "([^/?&=#]+)";

  private final Map<String, Template<T>> mTemplates = Maps.newLinkedHashMap();

  /**
   * @throws InvalidUriTemplateException for an empty template, a stray brace, a bad or repeated
   *     name, or a template that is already mapped
   */
  public synchronized void put(String uriTemplate, T value) throws InvalidUriTemplateException {
    if (uriTemplate == null || uriTemplate.length() == 0) {
      throw new InvalidUriTemplateException("Empty uri template");
    }
    if (mTemplates.containsKey(uriTemplate)) {
      throw new InvalidUriTemplateException("Uri template already mapped: " + uriTemplate);
    }
    StringBuilder regex = new StringBuilder();
    List<String> names = Lists.newArrayList();
    Matcher matcher = PLACEHOLDER.matcher(uriTemplate);
    int end = 0;
    while (matcher.find()) {
      String name = matcher.group(1);
      if (!PLACEHOLDER_NAME.matcher(name).matches() || names.contains(name)) {
        throw new InvalidUriTemplateException(
            "Bad parameter name '" + name + "' in uri template: " + uriTemplate);
      }
      names.add(name);
      regex.append(literal(uriTemplate.substring(end, matcher.start()), uriTemplate));
      regex.append(PART);
      end = matcher.end();
    }
    regex.append(literal(uriTemplate.substring(end), uriTemplate));
    mTemplates.put(
        uriTemplate,
        new Template<T>(Pattern.compile(regex.toString()), names, value));
  }

  private static String literal(String text, String uriTemplate)
      throws InvalidUriTemplateException {
    if (text.indexOf('{') >= 0 || text.indexOf('}') >= 0) {
      throw new InvalidUriTemplateException("Unbalanced braces in uri template: " + uriTemplate);
    }
    return text.length() == 0 ? "" : Pattern.quote(text);
  }

  /**
   * @return the match, or null when no template matches
   * @throws InvalidUriException for a null or empty URI
   */
  public synchronized UriMatch<T> get(String uri) throws InvalidUriException {
    if (uri == null || uri.length() == 0) {
      throw new InvalidUriException("Empty uri");
    }
    for (Template<T> template : mTemplates.values()) {
      Matcher matcher = template.pattern.matcher(uri);
      if (matcher.matches()) {
        Bundle parameters = new Bundle();
        for (int i = 0; i < template.names.size(); i++) {
          parameters.putString(template.names.get(i), Uri.decode(matcher.group(i + 1)));
        }
        return new UriMatch<T>(template.value, parameters);
      }
    }
    return null;
  }

  private static class Template<T> {
    final Pattern pattern;
    final List<String> names;
    final T value;

    Template(Pattern pattern, List<String> names, T value) {
      this.pattern = pattern;
      this.names = names;
      this.value = value;
    }
  }

  /**
   * The mapped value and the template's parameters taken from the URI.
   */
  public static class UriMatch<T> {
    public final T value;
    public final Bundle parameters;

    public UriMatch(T value, Bundle parameters) {
      this.value = value;
      this.parameters = parameters;
    }
  }

  public static class InvalidUriTemplateException extends Exception {
    public InvalidUriTemplateException(String message) {
      super(message);
    }
  }

  public static class InvalidUriException extends Exception {
    public InvalidUriException(String message) {
      super(message);
    }
  }
}
