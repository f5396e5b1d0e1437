package com.facebook.widget.text;

/**
 * A text field that reports when its soft keyboard shows or hides.
 */
public interface SoftKeyboardStateAwareEditTextInterface {

  void setOnSoftKeyboardVisibleListener(OnSoftKeyboardStateChangeListener listener);
}
