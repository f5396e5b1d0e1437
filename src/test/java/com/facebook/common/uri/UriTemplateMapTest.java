/*
 * Checks UriTemplateMap. Templates with {name} parts must match a whole URI, and the parts are
 * URL-decoded into the match's parameters. Malformed or repeated templates throw
 * InvalidUriTemplateException. A null or empty URI throws InvalidUriException.
 */
package com.facebook.common.uri;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UriTemplateMapTest {

  @Test
  public void templatesMatchWholeUrisAndTakeDecodedParts() throws Exception {
    UriTemplateMap<String> map = new UriTemplateMap<String>();
    map.put("fb://profile/{id}", "profile");
    map.put("fb://group/{group}/post/{post}?ref={ref}", "post");
    map.put("fb://profile/{id}/photos", "photos");

    // The %20 is decoded to a space, and the part after "?ref=" is taken like any other.
    UriTemplateMap.UriMatch<String> match = map.get("fb://group/12/post/a%20b?ref=x.y");
    assertEquals("post", match.value);
    assertEquals("12", match.parameters.getString("group"));
    assertEquals("a b", match.parameters.getString("post"));
    assertEquals("x.y", match.parameters.getString("ref"));
    // A part stops at '/', so the longer URI finds the longer template.
    assertEquals("photos", map.get("fb://profile/4/photos").value);
    // Literal text matches exactly: '.' and '?' are no regex here, and the whole URI must match.
    assertNull(map.get("fb://profile/"));
    assertNull(map.get("fb://profile/4/"));
    assertNull(map.get("fb://group/1/post/2Xref=3"));
    // An extra character before the scheme fails the match, so matching starts at the first
    // character.
    assertNull(map.get("xfb://profile/4"));
  }

  @Test
  public void badTemplatesAndEmptyUrisAreRejected() throws Exception {
    UriTemplateMap<String> map = new UriTemplateMap<String>();
    map.put("fb://profile/{id}", "profile");
    // In order: empty, unclosed brace, unopened brace, empty name, name starting with a digit,
    // repeated name, and a template that is already in the map.
    for (String template : new String[] {
        "", "fb://a/{id", "fb://a/id}", "fb://a/{}", "fb://a/{1d}", "fb://a/{x}/{x}",
        "fb://profile/{id}"}) {
      try {
        map.put(template, "bad");
        fail("accepted " + template);
      } catch (UriTemplateMap.InvalidUriTemplateException expected) {
      }
    }
    // A null or empty URI throws instead of returning null.
    for (String uri : new String[] {null, ""}) {
      try {
        map.get(uri);
        fail("accepted " + uri);
      } catch (UriTemplateMap.InvalidUriException expected) {
      }
    }
    // The rejected puts left the first mapping in place.
    assertEquals("profile", map.get("fb://profile/4").value);
  }
}
