package com.facebook.base.fragment;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.facebook.inject.FbInjector;

/**
 * Base of the app's fragments: a support-library Fragment that reaches the injector of its
 * activity.
 */
public class FbFragment extends Fragment {
  public FbInjector getInjector() {
    return FbInjector.get(getActivity());
  }

  /**
   * The activity the fragment is attached to, or null while it is not attached.
   */
  public Context getContext() {
    return getActivity();
  }
}
