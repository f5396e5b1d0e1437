package com.facebook.dash.launchables.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import com.facebook.widget.text.SoftKeyboardStateAwareEditText;

/**
 * The folder name field of a {@link FolderView}. Back, while the keyboard is up, ends the editing
 * of the name, which saves it.
 */
public class FolderEditText extends SoftKeyboardStateAwareEditText {

  private FolderView mFolder;

  public FolderEditText(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public void setFolder(FolderView folder) {
    mFolder = folder;
  }

  @Override
  public boolean onKeyPreIme(int keyCode, KeyEvent event) {
    if (keyCode == KeyEvent.KEYCODE_BACK && mFolder != null) {
      mFolder.finishEditingFolderName();
    }
    return super.onKeyPreIme(keyCode, event);
  }
}
