package com.facebook.analytics.useractions.filters;

import android.util.SparseArray;
import android.view.View;

import com.facebook.analytics.useractions.ProxyEventListener;
import com.facebook.analytics.useractions.utils.ListenerGetter;
import com.facebook.analytics.useractions.utils.UserActionEventLog;
import com.facebook.analytics.useractions.utils.UserActionType;
import com.facebook.analytics.useractions.utils.ViewHierarchyMap;
import com.facebook.debug.log.BLog;
import com.google.common.collect.Sets;

import java.util.Set;

/**
 * An onclick interceptor. This class stores listeners on views and sets itself
 * as a proxy by wrapping original listeners. When a user clicks on a view
 * decorated by this listener, it (1) calls the original listener's onClick
 * method (2) logs the user action.
 */
public class OnClickProxyEventListener extends ProxyEventListener implements View.OnClickListener{

  private static final String TAG = "OnClickProxyEventListener";

  private final UserActionEventLog mUserActionEventLog;
  private final ListenerGetter mListenerGetterInstance;
  private final ViewHierarchyMap mViewHierarchyMap;

  // Map from view hash code to the original click listener of that view
  private final SparseArray<View.OnClickListener> mOnClickListenersMap;

  /**
   * Records the views already installed with onClick listeners
   * to avoid double-wrapping
   */
  private final Set<View> installedViews;


  public OnClickProxyEventListener(
      UserActionEventLog userActionEventLog,
      ListenerGetter listenerGetter,
      ViewHierarchyMap viewHierarchyMap) {
    this.mListenerGetterInstance = listenerGetter;
    this.mUserActionEventLog = userActionEventLog;
    this.mViewHierarchyMap = viewHierarchyMap;

    mOnClickListenersMap = new SparseArray<View.OnClickListener>();
    installedViews = Sets.newHashSet();
  }

  /**
   * For a given view, get the onClick listener on that view, store it
   * and reassign it to this proxy onclick event listener.
   * @param view The view you want to install a listener on.
   */
  @Override
  public void install(View view) {
    // A null view is ignored. A view is marked installed even when no listener was wrapped, so
    // later install calls on it do nothing, including after it gains a listener.
    if (view != null && !isViewInstalled(view)) {
      if(view.hasOnClickListeners()) {
        View.OnClickListener oldOnClickListener = mListenerGetterInstance.getOnClickListener(view);
        if (oldOnClickListener != null) {
          // Keyed by view.hashCode(); onClick and uninstall look the original listener up with the
          // same key.
          mOnClickListenersMap.put(view.hashCode(), oldOnClickListener);
          // From here on the view's only listener is this proxy, and the original is reachable
          // only through the map.
          view.setOnClickListener(this);
        }
      }
      installedViews.add(view);
    }
  }

  /**
   * Uninstall the proxy event listener on a view by setting back the original
   * onclick listener on that view.
   */
  @Override
  public void uninstall(View view) {
    if (isViewInstalled(view)) {
      if (view.hasOnClickListeners()) {
        // The map entry is left in place; only the view's listener is switched back to the stored
        // one.
        view.setOnClickListener(mOnClickListenersMap.get(view.hashCode()));
      }
      // NOTE: We cannot remove the view from installedViews here because
      // by doing so it will break the iterator
    }
  }

  /**
   * Uninstalls all proxy onclick listeners. Iterates over the set of views with
   * proxy onclick listeners and calls {@link #uninstall(android.view.View)}
   *
   */
  @Override
  public void uninstallAll(){
    for (View view : installedViews) {
      uninstall(view);
    }
    // The set is emptied only after the loop, so it is not changed while being iterated, and later
    // install calls can wrap these views again.
    installedViews.removeAll(installedViews);
  }

  private boolean isViewInstalled(View v) {
    return installedViews.contains(v);
  }

  @Override
  public void onClick(View v) {

    // This is null for a view that was never mapped, and that null is what gets logged as the
    // path.
    String viewPath = mViewHierarchyMap.getViewPath(v);

    BLog.d(TAG, "OnClick :: View Path: " + viewPath + " View Hash: " + v.hashCode());
    // now get the old onClick method and call it
    View.OnClickListener preViewClickListener = mOnClickListenersMap.get(v.hashCode());
    if(preViewClickListener != null) {
      // The app's own handler runs before the action is logged, so an exception thrown there skips
      // the log call.
      preViewClickListener.onClick(v);
    } else {
      BLog.d(TAG, "onClick :: no pre-listener ID: " + v.getId());
    }

    mUserActionEventLog.log(UserActionType.BUTTON_CLICK, viewPath);
  }
}
