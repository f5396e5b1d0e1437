/*
 * An EditText that tracks whether the soft keyboard is assumed to be showing, inferring this from
 * focus changes and the Back key, and reports each transition to an optional listener. Each
 * constructor registers the view as its own focus listener, so setting another
 * OnFocusChangeListener would replace this tracking. With no listener set, the state is neither
 * changed nor reported.
 */
package com.facebook.widget.text;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

/**
 * A subclass of EditText that implements the SoftKeyboardStateAwareEditTextInterface
 */
public class SoftKeyboardStateAwareEditText
  extends EditText implements View.OnFocusChangeListener, SoftKeyboardStateAwareEditTextInterface {

  private OnSoftKeyboardStateChangeListener mOnSoftKeyboardStateChangeListener;
  /**
   * Assumed state, not queried from the input method; flipped only after a callback, so repeated
   * events in the same state fire nothing.
   */
  private boolean mIsKeyboardVisible = false;

  public SoftKeyboardStateAwareEditText(Context context) {
    super(context);
    setOnFocusChangeListener(this);
  }

  public SoftKeyboardStateAwareEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
    setOnFocusChangeListener(this);
  }

  public SoftKeyboardStateAwareEditText(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    setOnFocusChangeListener(this);
  }

  @Override
  public void setOnSoftKeyboardVisibleListener(OnSoftKeyboardStateChangeListener listener) {
    mOnSoftKeyboardStateChangeListener = listener;
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (mOnSoftKeyboardStateChangeListener == null) {
      return super.onKeyPreIme(keyCode, event);
    } else {
      // The hide callback fires and the flag is cleared before clearFocus, so the resulting focus
      // loss sends no second hide.
      if ((keyCode == KeyEvent.KEYCODE_BACK) && mIsKeyboardVisible) {
        mOnSoftKeyboardStateChangeListener.onKeyboardHide(this);
        mIsKeyboardVisible = !mIsKeyboardVisible;
        // When user hides the keyboard, we want to clear the focus
        // since the user doesn't have explicitly requested for focus.
        clearFocus();
      }
      return super.onKeyPreIme(keyCode, event);
    }
  }

  @Override
  public void onFocusChange(View view, boolean hasFocus) {
    if (mOnSoftKeyboardStateChangeListener != null) {
      // Gaining focus counts as the keyboard opening, losing focus as it closing.
      if (hasFocus && !mIsKeyboardVisible) {
        mOnSoftKeyboardStateChangeListener.onKeyboardShow(this);
        mIsKeyboardVisible = !mIsKeyboardVisible;
      } else if (!hasFocus && mIsKeyboardVisible) {
        mOnSoftKeyboardStateChangeListener.onKeyboardHide(this);
        mIsKeyboardVisible = !mIsKeyboardVisible;
      }
    }
  }
}
