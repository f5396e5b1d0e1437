package com.facebook.base;

/**
 * The key an app is signed with. Apps signed with the same key talk to each other through
 * broadcasts that only holders of the signature's permission may receive.
 */
public enum SignatureType {
  DEBUG("com.facebook.permission.debug.APP_COMMUNICATION");

  private final String mPermission;

  private SignatureType(String permission) {
    mPermission = permission;
  }

  public String getPermission() {
    return mPermission;
  }
}
