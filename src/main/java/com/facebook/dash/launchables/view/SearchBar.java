package com.facebook.dash.launchables.view;

import android.content.Context;
import android.util.AttributeSet;

import com.facebook.widget.CustomFrameLayout;

/**
 * The search bar of the apps page, holding its search and voice buttons.
 */
public class SearchBar extends CustomFrameLayout {

  public SearchBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
