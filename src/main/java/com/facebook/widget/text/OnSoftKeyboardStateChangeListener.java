package com.facebook.widget.text;

import android.view.View;

/**
 * Told when the soft keyboard of a text field shows or hides.
 */
public interface OnSoftKeyboardStateChangeListener {

  void onKeyboardShow(View view);

  void onKeyboardHide(View view);
}
