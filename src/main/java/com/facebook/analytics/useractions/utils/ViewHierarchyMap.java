package com.facebook.analytics.useractions.utils;

import android.view.View;

import com.google.common.collect.Maps;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * This class implements a bidirectional (HashMap) mapping (nodePathMap) between a view and its
 * view path.
 */
public class ViewHierarchyMap implements ViewProcessor{

  // bidirectional (HashMap) mapping between a view and its view path:
  // iff viewToPathMap.get(view) = x, then pathToViewMap.get(x) = view

  /**
   * Use WeakReference to aviod OOM of views not being GCed because they are still references by
   * viewToPathMap
   * NB For each path, the mapped view is constant i.e. pathToViewMap.put will only happen once per
   * view. Similarly, for each view, the mapped path is constant i.e. viewToPathMap.put will only
   * happen once per view. This means that there can be no
   * put(key, newValue) where newValue is different that a previous value.
   */
  private final HashMap<String, WeakReference<View>> pathToNodeMap;

  /**
   * A WeakHashMap so that views can still be GCed while they are keys of this map.
   */
  private final WeakHashMap<View, String> nodePathMap;

  public ViewHierarchyMap() {
    pathToNodeMap = Maps.newHashMap();
    nodePathMap = new WeakHashMap<View, String>();
  }

  /** Maps the hierarchy periphery-out to determine the path to each view
   *
   * @param rootView The view to start the mapping at
   */
  public void map(View rootView) {
    // Launch ViewHierarchyTraversor
    ViewHierarchyTraversor vht = new ViewHierarchyTraversor(rootView, this);
    vht.process();
  }

  // stores both directions (Node-String) in a HashMap
  private void addMapping(String path, View node) {
    // The view is a weak key and the path a strong value, so an entry goes once its view is
    // collected.
    nodePathMap.put(node, path);
    pathToNodeMap.put(path, new WeakReference<View>(node));
  }

  /**See {@link ViewProcessor#processView}.
   * 
   * Calls addMapping to store the (View, String) and (String, View) relationship for every node.
   */
  @Override
  public void processView(View currentView, View parentView, int idx) {
    String path;
    if (parentView == null) {
      // No parent-> root node
      // No way to get the root view int value of the id
      path = currentView.getId() + "";
      addMapping(path, currentView);
    } else {
      // Get parent path
      String parentPath = nodePathMap.get(parentView);
      // Construct it's child path keeping in mind the structure
      path = parentPath + "/" + idx;
      // Place the new view in the map
      addMapping(path, currentView);
    }
  }

  /**
   * Takes a given view and return its path from the root, i.e
   * path = 1/3/2 with 1 being the root id, and the others
   * the child indices. see {@link #map}
   */
  public String getViewPath(View view) {
    // Returns null for a view not yet mapped or already collected.
    return nodePathMap.get(view);
  }

  /**
   * Takes a path, e.g 1/3/2 and returns the view that this path
   * representes. Notice here that the rootView is 1, and the other digits
   * correspond to each of children as objects in the tree.
   */
  public View getViewByPath(String path) {
    WeakReference<View> viewRef = pathToNodeMap.get(path);
    if (viewRef == null) {
      return null;
    }
    // Returns null once the view has been garbage collected, even though the path key remains.
    return viewRef.get();
  }

  public Map<String, WeakReference<View>> getPathToNodeMap() {
    // This is the live map, so callers' changes affect lookups here.
    return pathToNodeMap;
  }

  public Map<View, String> getNodePathMap() {
    return nodePathMap;
  }
}
