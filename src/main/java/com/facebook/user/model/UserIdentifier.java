package com.facebook.user.model;

import android.os.Parcelable;

/**
 * What a message recipient is reached by.
 */
public interface UserIdentifier extends Parcelable {
}
