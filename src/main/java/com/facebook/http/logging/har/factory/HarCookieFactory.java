package com.facebook.http.logging.har.factory;

import com.facebook.http.logging.har.HarCookie;
import com.google.common.base.Preconditions;

import java.util.List;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;

/**
 * This factory is used to make Har Cookie Objects
 */
public class HarCookieFactory {
  /**
   * Creates a Har Cookie Object out of an HttpCookie
   *
   * @param cookie the cookie to make the information from
   * @return a valid HarCookie
   */
  public static HarCookie create(Cookie cookie) {
    // Only name and value are copied; the cookie's other attributes are not carried over.
    HarCookie harCookie = new HarCookie();

    harCookie.setName(cookie.getName());
    harCookie.setValue(cookie.getValue());

    return harCookie;
  }

  /**
   * Creates an array of HarCookie objects out of a CookieStore
   *
   * @param store the cookie store to get cookies from
   * @return an array of HarCookie Objects
   */
  public static HarCookie[] create(CookieStore store) {
    Preconditions.checkNotNull(store);
    List<Cookie> cookies = store.getCookies();
    // The array is sized to the store's list, so an empty store gives an empty array, never null;
    // entries keep the list's order.
    HarCookie[] cookieArray = new HarCookie[cookies.size()];

    int index = 0;
    for (Cookie c : cookies) {
      cookieArray[index] = create(c);
      index++;
    }

    return cookieArray;
  }
}
