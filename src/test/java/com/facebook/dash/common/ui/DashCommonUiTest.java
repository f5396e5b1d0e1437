/*
 * Exercises two shared Dash widgets inside a Robolectric activity. DashCustomDialog builds
 * single-choice and selection items into one list. CustomPageIndicator moves its per-page dots in
 * step with ViewPager callbacks. Both tests find the widgets' own views by resource id and check
 * what is drawn: texts, checked state, padding, alpha and visibility. The main looper is idled
 * after show and after clicks, so posted layout and listener work runs before the checks.
 */
package com.facebook.dash.common.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.R;
import com.facebook.dash.common.ui.custompageindicator.CustomPageIndicator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DashCommonUiTest {
  /**
   * setup() takes the activity through create, start and resume, so a dialog can be shown from it
   * and views attached to it get laid out.
   */
  private final Activity mActivity = Robolectric.buildActivity(Activity.class).setup().get();

  @Test
  public void theDialogShowsItsItemsReportsEachChoiceAndTakesPaddingFromItsTheme() {
    DashCustomDialog dialog = new DashCustomDialog(mActivity);
    List<Integer> chosen = new ArrayList<Integer>();
    // Item 0 starts checked; both listeners record the list position they are given.
    dialog.addSingleChoiceItems(new CharSequence[] {"Small", "Large"}, 0,
        (d, which) -> chosen.add(which));
    // The selection item comes after the two choices in the same list, so it sits at position 2,
    // and its listener receives that list-wide position.
    dialog.addSelectionItems(new CharSequence[] {"Remove"}, (d, which) -> chosen.add(which));
    dialog.show();
    // Lets the list lay out its rows so that getChildAt returns them.
    shadowOf(Looper.getMainLooper()).idle();
    ListView list = (ListView) dialog.findViewById(R.id.dialog_item_list);
    List<String> texts = new ArrayList<String>();
    for (int i = 0; i < list.getChildCount(); i++) {
      texts.add(((TextView) list.getChildAt(i).findViewById(R.id.dialog_item_text))
          .getText().toString());
    }
    assertEquals(List.of("Small", "Large", "Remove"), texts);
    View dialogView = dialog.findViewById(R.id.dialog_view);
    // Sixteen density-independent pixels converted to whole pixels; at density 1.5, for example,
    // this is 24.
    int padding = Math.round(16 * mActivity.getResources().getDisplayMetrics().density);
    assertEquals(padding, ((View) dialogView.getParent()).getPaddingLeft());
    assertEquals(242, dialogView.getBackground().getAlpha());

    // Clicking the second choice moves the check from row 0 to row 1 and leaves the dialog open.
    list.performItemClick(list.getChildAt(1), 1, 1);
    shadowOf(Looper.getMainLooper()).idle();
    assertFalse(checkBox(list, 0).isChecked());
    assertTrue(checkBox(list, 1).isChecked());
    assertTrue(dialog.isShowing());
    // The selection item reports position 2 and, unlike a choice, dismisses the dialog.
    list.performItemClick(list.getChildAt(2), 2, 2);
    assertEquals(List.of(1, 2), chosen);
    assertFalse(dialog.isShowing());
  }

  /**
   * The row's marker is a RadioButton, even though its id says checkbox.
   */
  private static RadioButton checkBox(ListView list, int position) {
    return (RadioButton) list.getChildAt(position).findViewById(R.id.dialog_item_checkbox);
  }

  @Test
  public void thePageIndicatorMarksThePageSettledOnAndCrossFadesWhileScrolling() {
    FrameLayout frame = new FrameLayout(mActivity);
    CustomPageIndicator indicator = (CustomPageIndicator) LayoutInflater.from(mActivity)
        .inflate(R.layout.custom_page_indicator, frame, false);
    frame.addView(indicator);
    // Three segments, with only the first page's dot fully shown.
    indicator.setup(3);
    assertEquals(List.of(1f, 0f, 0f), active(indicator));

    indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_DRAGGING);
    // While dragging from page 0 with offset 0.25, the dot is split: page 0 shows 1 - 0.25 = 0.75
    // and page 1 shows 0.25.
    indicator.onPageScrolled(0, 0.25f, 10);
    assertEquals(List.of(0.75f, 0.25f, 0f), active(indicator));
    // Selecting page 2 mid-drag does not show its dot yet; the dots only jump to the selected page
    // once the scroll state returns to idle.
    indicator.onPageSelected(2);
    assertEquals(0f, active(indicator).get(2), 0);
    indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
    assertEquals(List.of(0f, 0f, 1f), active(indicator));
  }

  /** How much each page's active dot shows: 0 when it is gone, else its alpha. */
  private static List<Float> active(CustomPageIndicator indicator) {
    ViewGroup segment = (ViewGroup) indicator.findViewById(R.id.head_segment);
    List<Float> shown = new ArrayList<Float>();
    for (int i = 0; i < segment.getChildCount(); i++) {
      View on = segment.getChildAt(i).findViewById(R.id.page_indicator_on);
      // A dot that is gone or invisible counts as 0, so each page reduces to one number to
      // compare.
      shown.add(on.getVisibility() == View.VISIBLE ? on.getAlpha() : 0f);
    }
    return shown;
  }
}
