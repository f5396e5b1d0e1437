package com.facebook.auth.privacy;

/**
 * Marks a holder of data that belongs to the logged-in user, contributed to the set whose data is
 * cleared when that user's data is removed.
 */
public interface IHaveUserData {
  void clearUserData();
}
