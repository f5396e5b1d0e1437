/*
 * Holds one DockActionButton per dock action and shows only the one chosen by setDockAction,
 * hiding the rest. Drop, targeting and gravity-area calls from outside go to that selected button.
 * Drag start and end notifications reach it only when it allows the dragged item. The buttons are
 * collected in onFinishInflate, so setup must come after inflation.
 */
package com.facebook.dash.launchables.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.facebook.R;
import com.facebook.dash.launchables.fragment.LaunchablesFragment;
import com.facebook.widget.CustomFrameLayout;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * Composite view that contains all the different buttons that can be in the dock area.  This
 * allows us to swap out the appropriate icon/function based on external state.
 */
public class DockBar extends CustomFrameLayout implements DragController.DragListener {

  /**
   * The currently shown button; it is null when no button matched the last action, and the
   * delegating methods assume it is non-null.
   */
  private DockActionButton mDockActionButton;
  private List<DockActionButton> mDockActionButtons;
  /**
   * Records whether onDragStart was forwarded, so onDragEnd is forwarded only in that case.
   */
  private boolean mDidDragStart;

  private LaunchablesFragment mLaunchables;

  public DockBar(Context context) {
    this(context, null);
  }

  public DockBar(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Must run after inflation, because it walks the button list built in onFinishInflate.
   */
  public void setup(LaunchablesFragment launchables, DragController dragController) {
    mLaunchables = launchables;
    dragController.addDragListener(this);
    for (DockActionButton target : mDockActionButtons) {
      target.setup(dragController, launchables);
    }
  }

  public void setDockAction(DockActionButton.DockAction action) {
    mDockActionButton = null;
    // Picks the first button whose action matches by identity; if none matches,
    // updateViewForAction hides every button.
    for (DockActionButton target : mDockActionButtons) {
      if (target.mDockAction == action) {
        mDockActionButton = target;
        break;
      }
    }
    updateViewForAction();
  }

  public void simulateDrop(DropTarget.DragObject d) {
    // Runs the selected button's snap animation and completeDrop as if a real drop had happened.
    mDockActionButton.onDrop(d);
  }

  public void targetDeleteButtonToScreenLocation(float x, float y) {
    mDockActionButton.targetDeleteButtonToScreenLocation(x, y);
    invalidate();
  }

  public boolean isScreenLocationInGravityArea(float x, float y) {
    return mDockActionButton.isScreenLocationInGravityArea(x, y);
  }

  public void getDeleteButtonIconCenterOnScreen(int[] buttonCoords) {
    mDockActionButton.getDeleteButtonIconCenterOnScreen(buttonCoords);
  }

  private void updateViewForAction() {
    for (DockActionButton target : mDockActionButtons) {
      target.setVisibility(target == mDockActionButton ? View.VISIBLE : View.GONE);
    }
    requestLayout();
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mDockActionButtons = Lists.newLinkedList();

    // The app drawer button is the only one given a click action.
    DockActionButton appDrawerActionButton = (DockActionButton) findViewById(R.id.app_drawer);
    appDrawerActionButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mLaunchables.returnToHidden(0f);
      }
    });
    mDockActionButtons.add(appDrawerActionButton);

    mDockActionButtons.add((DockActionButton) findViewById(R.id.uninstall_application));

    mDockActionButtons.add((DockActionButton) findViewById(R.id.remove_shortcut));
    mDockActionButtons.add((DockActionButton) findViewById(R.id.remove_page));

    // Start with the app drawer button.
    setDockAction(DockActionButton.DockAction.APP_DRAWER);
  }

  @Override
  public void onDragStart(DragSource source, Object info, DragController.DragAction dragAction) {
    // Asks the selected button, so setDockAction must pick it before the drag starts.
    mDidDragStart = shouldAllowDelete(info);
    updateViewForAction();

    if (mDidDragStart) {
      mDockActionButton.onDragStart(source, info, dragAction);
    }
  }

  @Override
  public void onDragEnd() {
    if (mDidDragStart) {
      mDidDragStart = false;
      mDockActionButton.onDragEnd();
    }
  }

  public boolean shouldAllowDelete(Object item) {
    return mDockActionButton.shouldAllowDelete(item);
  }
}
