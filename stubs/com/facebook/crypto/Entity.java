package com.facebook.crypto;

import java.nio.charset.Charset;

/**
 * Stand-in for the crypto library's type (the maker's library is not used): names what a
 * stream's data belongs to. Its bytes are authenticated with the data, so data written under one
 * entity does not read back under another.
 */
public class Entity {
  private final String mName;

  public Entity(String name) {
    mName = name;
  }

  byte[] getBytes() {
    return mName.getBytes(Charset.forName("UTF-8"));
  }
}
