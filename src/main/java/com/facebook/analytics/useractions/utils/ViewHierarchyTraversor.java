package com.facebook.analytics.useractions.utils;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import java.util.Stack;

/**
 * This class encapsulates a stack traversal of a View tree
 */
public class ViewHierarchyTraversor {

  private final Stack<View> mNodeStack;

  /**
   * A implementation of {@link ViewProcessor} that defines what will be done at each node of the
   * traversal. Like the stack, this must only be set at initialization.
   */
  private final ViewProcessor mViewProcessor;

  /**
   * Initialize a {@link ViewHierarchyTraversor} with the root of the View hierarchy and the
   * {@link ViewProcessor} the defiens the task to be done at each node during the traversal.
   *
   * @param rootView The root View of the tree
   * @param treeTask The {@link ViewProcessor} to be called at every traversed node.
   */
  public ViewHierarchyTraversor(View rootView, ViewProcessor treeTask) {
    mNodeStack = new Stack<View>();
    // A null root leaves the stack empty, and process() then does nothing.
    if (rootView != null) {
      mNodeStack.push(rootView);
    }
    mViewProcessor = treeTask;
  }

  /** Traverses the view tree depth-first using a stack and executes the action defined by
   * {@link #mViewProcessor}
   */
  public void process() {
    // The root is handled here with a null parent because the loop below processes only children.
    // After one run the stack is empty, so a second call does nothing.
    if (mNodeStack.size() == 1) {
      // If only (root) node
      View currentView = mNodeStack.peek();
      // Default: idx=0, parent null
      mViewProcessor.processView(currentView, null, 0);
    }
    while (!mNodeStack.isEmpty()) {
      // Pop a node
      View parentView = mNodeStack.pop();
      // If ViewGroup or AdapterView and push to stack its children
      if (parentView instanceof ViewGroup || parentView instanceof AdapterView) {
        ViewGroup parentViewGroup = (ViewGroup) parentView;
        int childNum = parentViewGroup.getChildCount();

        for (int i = 0; i < childNum; i++) {
          View currentView = parentViewGroup.getChildAt(i);
          if (currentView != null) {
            // view.getId() gives an Id < 0 for non set Ids
            mViewProcessor.processView(currentView, parentView, i);
            // Last in, first out: the last child's subtree is walked first.
            mNodeStack.push(currentView);
          }
        }
      }
    }
  }

}
