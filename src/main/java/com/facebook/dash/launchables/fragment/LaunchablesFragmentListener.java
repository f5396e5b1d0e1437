package com.facebook.dash.launchables.fragment;

import android.content.Intent;
import android.view.ViewGroup;

/**
 * Told by {@link LaunchablesFragment} before and after its menu appears or disappears, and before
 * it launches an application.
 */
public interface LaunchablesFragmentListener {

  void onBeforeLaunchablesMenuAppear(ViewGroup launchablesMenu);

  void onAfterLaunchablesMenuAppear(ViewGroup launchablesMenu);

  void onBeforeLaunchablesMenuDisappear(ViewGroup launchablesMenu);

  void onAfterLaunchablesMenuDisappear(ViewGroup launchablesMenu);

  void onBeforeLaunchingApplication(Intent intent);
}
