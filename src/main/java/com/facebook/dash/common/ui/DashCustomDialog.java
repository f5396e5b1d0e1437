/*
 * Builds a dialog from its own layout: a header with title, icon and cancel button, a ListView of
 * typed items, and a bar of up to three buttons. Items live in mItems, which DialogListAdapter
 * reads directly to draw rows. DialogListItemClickListener updates checked state on a row click,
 * calls the item's listener and then refreshes the adapter so the radio buttons redraw.
 * Single-choice items are grouped by a choice-set id in mItemChoiceSets so that checking one
 * unchecks its siblings. The header and the button bar each keep a bitmask of their active parts
 * and hide themselves entirely when the mask is zero.
 */
package com.facebook.dash.common.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.facebook.R;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Customized Dialog for Dash with a header, a list of items and a button bar. When the dialog is
 * cancelable, touches outside the bounds of the dialog view cancel it. There is a separate
 * {@link DialogItemCategory} class for category titles. Icons next to buttons are not supported.
 */
public class DashCustomDialog extends Dialog {

  /**
   * The adapter uses each constant's ordinal as a row view type and the number of constants as the
   * view-type count, so adding or reordering constants changes how rows are recycled.
   */
  public enum ItemType {
    SELECTION,
    SINGLE_CHOICE,
    MULTI_CHOICE,
    CATEGORY,
    CATEGORY_DESCRIPTION;
  }

  /**
   * Passed as checkedIndex to addSingleChoiceItems, it leaves every item unchecked because no loop
   * index equals -1.
   */
  public static final int NONE_CHECKED_INDEX = -1;

  // Bitwise state flags for keeping track of which header elements are active
  private static final int HEADER_ACTIVE_NONE = 0;
  /**
   * Each flag is a distinct power of two so they can be OR'd into mHeaderState; for example, title
   * plus cancel button gives 1 | 4 = 5.
   */
  private static final int HEADER_ACTIVE_TITLE = 1;
  private static final int HEADER_ACTIVE_ICON = 2;
  private static final int HEADER_ACTIVE_CANCEL_BUTTON = 4;

  /**
   * Root of the dialog content: its hit rectangle decides outside touches, its background receives
   * the alpha, and its parent receives the padding.
   */
  private final ViewGroup mDialogView;
  private final ViewGroup mTitleContainer;
  private final TextView mTitleView;
  private final ImageView mIcon;
  private final ImageButton mCancelButton;
  private final ListView mListView;
  private final BaseAdapter mListAdapter;
  /**
   * Its view is appended to mDialogView in the constructor, after the list from the inflated
   * layout.
   */
  private final DialogButtonBar mButtonBar;

  // Data related items
  private final ArrayList<DialogItem> mItems = Lists.newArrayList();
  /**
   * Maps a choice-set id to the items created by one addSingleChoiceItems or addMultiChoiceItems
   * call; the single-choice click path reads it to uncheck siblings.
   */
  private final SparseArray<Set<DialogItem>> mItemChoiceSets =
      new SparseArray<Set<DialogItem>>();
  /**
   * Pre-incremented when an id is handed out, so the first id is 1; clearContents resets it to 0.
   */
  private int mItemChoiceSetCount = 0;

  // Bounds used for canceling the dialog when the user touches outside it
  private Rect mDialogBounds;
  /**
   * Mirrors the last value passed to setCancelable; onTouchEvent reads it to decide whether
   * outside touches cancel.
   */
  private boolean mCancelable = false;

  // Bitmask representing the active elements in the header
  private int mHeaderState = HEADER_ACTIVE_NONE;

  /**
   * Uses the Dash dialog theme, which also supplies the padding and background alpha read in the
   * other constructor.
   */
  public DashCustomDialog(Context context) {
    this(context, R.style.Theme_Facebook_Dash_Dialog);
  }

  public DashCustomDialog(Context context, int defStyle) {
    super(context, defStyle);

    // Window features must be requested before content is added, so this has to come before
    // setContentView or Android throws.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.dash_custom_dialog);

    // Views can only be looked up after setContentView has inflated the layout.
    mDialogView = (ViewGroup) findViewById(R.id.dialog_view);

    // Create and add the title container
    mTitleContainer = (ViewGroup) mDialogView.findViewById(R.id.dialog_title_container);
    // Now collect the sub-elements of the header
    mTitleView = (TextView) mTitleContainer.findViewById(R.id.dialog_title);
    mIcon = (ImageView) mTitleContainer.findViewById(R.id.dialog_icon);

    // List view
    mListView = (ListView) mDialogView.findViewById(R.id.dialog_item_list);
    mListAdapter = new DialogListAdapter();
    mListView.setAdapter(mListAdapter);
    mListView.setClickable(true);
    // Every row click goes through this listener, which depends on rows being non-clickable (see
    // getView).
    mListView.setOnItemClickListener(new DialogListItemClickListener(this));

    // Button bar
    mButtonBar = new DialogButtonBar(R.layout.dialog_button_bar, this);
    mDialogView.addView(mButtonBar.getView());

    // Looked up from mDialogView rather than the title container, but it is hidden together with
    // the header whenever the header mask is zero.
    mCancelButton = (ImageButton) mDialogView.findViewById(R.id.dialog_cancel_button);
    mCancelButton.setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        cancel();
      }
    });

    // Now initialize other component elements
    final TypedArray values = getContext().obtainStyledAttributes(defStyle,
        R.styleable.DashCustomDialog);
    // Falls back to 0 when the theme has no dialog_padding, and the same value is used for all
    // four sides.
    int padding = values.getDimensionPixelSize(R.styleable.DashCustomDialog_dialog_padding, 0);
    setPadding(padding, padding, padding, padding);
    // Defaults to 1.0, which setBackgroundAlpha turns into 255, fully opaque.
    setBackgroundAlpha(
        values.getFloat(R.styleable.DashCustomDialog_dialog_background_alpha, 1.0f));
    // mHeaderState is still NONE here, so the header starts hidden until a title, icon or cancel
    // button is set.
    updateHeaderVisibilty();
    // The TypedArray must be recycled once its values have been read.
    values.recycle();
  }

  /**
   * Represents a general interface for every item type
   */
  public abstract class DialogItem {

    // The text for this item
    protected String mText;

    // What kind of item this is
    protected ItemType mType;

    // Layout associated with this item's contents
    protected ViewGroup mItemView;
    protected TextView mTextView;
    protected View mSeparator;
    /**
     * Defaults to true; getView still hides the separator of the last row whatever this says.
     */
    protected boolean mIsSeparatorVisible = true;

    // Listener notified on click; multi choice items keep their own
    // OnMultiChoiceClickListener in the DialogMultiChoiceItem class instead
    protected DialogInterface.OnClickListener mListener;

    /**
     * A null text is stored as the empty string.
     */
    public DialogItem(CharSequence text, DialogInterface.OnClickListener l) {
      setText(text != null ? text.toString() : "");
      mListener = l;
    }

    /** Sets the text for this dialog item */
    public final void setText(String text) {
      mText = text;
    }

    /** @return Returns the text for this dialog item */
    public final String getText() {
      return mText;
    }

    public final ItemType getType() {
      return mType;
    }

    /**
     * Notifies the listener that the dialog item has been clicked
     * @param dialog
     * @param which The item that was clicked
     */
    protected void notifyOnClick(Dialog dialog, int which) {
      // Items built without a listener, such as categories, are silently skipped.
      if (mListener != null) {
        mListener.onClick(dialog, which);
      }
    }

    public final void setSeparatorVisibility(boolean isVisible) {
      mIsSeparatorVisible = isVisible;
    }

    public final boolean isSeparatorVisible() {
      return mIsSeparatorVisible;
    }
  }

  /**
   * A selection item, which represents a simple button. It is just a wrapper for the
   * base item.
   */
  public class DialogSelectionItem extends DialogItem {

    public DialogSelectionItem(CharSequence text, DialogInterface.OnClickListener l) {
      super(text, l);
      mType = ItemType.SELECTION;
    }
  }

  /**
   * Used to represent single choice items.
   */
  public class DialogSingleChoiceItem extends DialogItem {

    /**
     * Stays 0 until an add method assigns a set; ids handed out there start at 1.
     */
    protected int mChoiceSetId;
    protected RadioButton mCheckbox;
    protected boolean mIsChecked;

    /**
     * Creates an item to represent a single selection
     * @param text The item text
     * @param isChecked If selected
     * @param l A listener to notify upon selection
     */
    public DialogSingleChoiceItem(CharSequence text, boolean isChecked,
        DialogInterface.OnClickListener l) {
      super(text, l);
      setChecked(isChecked);
      mType = ItemType.SINGLE_CHOICE;
      mIsChecked = isChecked;
    }

    /**
     * Only changes the stored flag; the RadioButton shows it the next time getView runs, which the
     * click listener triggers through notifyDataSetChanged.
     */
    public void setChecked(boolean checked) {
      mIsChecked = checked;
    }

    public boolean isChecked() {
      return mIsChecked;
    }

    public int getChoiceSetId() {
      return mChoiceSetId;
    }

    public void setChoiceSetId(int id) {
      mChoiceSetId = id;
    }
  }

  /**
   * Represents multi choice items, which can all be checked or unchecked independently
   */
  public class DialogMultiChoiceItem extends DialogSingleChoiceItem {

    /**
     * Kept separately because the base listener is passed as null, so the inherited notifyOnClick
     * would never fire for these items.
     */
    private DialogInterface.OnMultiChoiceClickListener mMultiChoiceListener;

    public DialogMultiChoiceItem(CharSequence text, boolean isChecked,
        DialogInterface.OnMultiChoiceClickListener l) {
      super(text, isChecked, null);
      mType = ItemType.MULTI_CHOICE;
      mMultiChoiceListener = l;
    }

    /**
     * The click listener flips the state before calling this, so the listener receives the new
     * checked value.
     */
    @Override
    public void notifyOnClick(Dialog dialog, int which) {
      if (mMultiChoiceListener != null) {
        mMultiChoiceListener.onClick(dialog, which, isChecked());
      }
    }
  }

  /**
   * Represents a category title
   */
  public class DialogItemCategory extends DialogItem {

    /**
     * Category rows are made clickable in getView, so they take their own touches and never reach
     * the item click listener.
     */
    public DialogItemCategory(CharSequence title) {
      super(title, null);
      mType = ItemType.CATEGORY;
    }
  }

  /**
   * Represents a description for a category
   */
  public class DialogItemCategoryDescription extends DialogItem {

    public DialogItemCategoryDescription(CharSequence desc) {
      super(desc, null);
      mType = ItemType.CATEGORY_DESCRIPTION;
      // Descriptions are shown without a separator
      setSeparatorVisibility(false);
    }
  }

  /**
   * Every item shares the same listener and no choice set is created; items must not be null.
   */
  public void addSelectionItems(CharSequence[] items, DialogInterface.OnClickListener l) {
    for (CharSequence item : items) {
      final DialogSelectionItem selectionItem = new DialogSelectionItem(item, l);
      mItems.add(selectionItem);
    }
  }

  /**
   * A null array adds nothing. Each call opens a new choice set; for example, a first call with
   * {"A","B","C"} and checkedIndex 1 gives set id 1 with only "B" checked, and an out-of-range
   * index leaves all three unchecked.
   */
  public void addSingleChoiceItems(CharSequence[] items, int checkedIndex,
      DialogInterface.OnClickListener l) {

    if (items != null) {
      int choiceSetId = getNextItemChoiceSetId();
      // A hash set is enough because the click path unchecks every sibling, so iteration order
      // does not matter.
      Set<DialogItem> choiceSet = Sets.newHashSet();

      for (int ix = 0; ix < items.length; ++ix) {
        DialogSingleChoiceItem choiceItem = new DialogSingleChoiceItem(items[ix],
            ix == checkedIndex, l);
        choiceItem.setChoiceSetId(choiceSetId);
        choiceSet.add(choiceItem);
        mItems.add(choiceItem);
      }
      mItemChoiceSets.put(choiceSetId, choiceSet);
    }
  }

  /**
   * A null isChecked means all items start unchecked.
   */
  public void addMultiChoiceItems(CharSequence[] items, boolean[] isChecked,
      DialogInterface.OnMultiChoiceClickListener l) {

    if (items != null) {
      if (isChecked == null) {
        // A new boolean array is filled with false.
        isChecked = new boolean[items.length];
      }
      // The length check runs before any item is created or any set id is taken, so a failed call
      // leaves the dialog unchanged.
      if (items.length != isChecked.length) {
        throw new RuntimeException(
            "The number of items must be equal to the number values to check");
      }
      int choiceSetId = getNextItemChoiceSetId();
      Set<DialogItem> choiceSet = Sets.newHashSet();
      for (int ix = 0; ix < items.length; ++ix) {
        DialogMultiChoiceItem multiChoiceItem = new DialogMultiChoiceItem(items[ix], isChecked[ix],
            l);
        multiChoiceItem.setChoiceSetId(choiceSetId);
        choiceSet.add(multiChoiceItem);
        mItems.add(multiChoiceItem);
      }
      mItemChoiceSets.put(choiceSetId, choiceSet);
    }
  }

  public void addItemCategory(CharSequence title) {
    final DialogItemCategory category = new DialogItemCategory(title);
    mItems.add(category);
  }

  public void addItemCategoryDescription(CharSequence desc) {
    final DialogItemCategoryDescription description = new DialogItemCategoryDescription(desc);
    mItems.add(description);
  }

  public void addItem(DialogItem item) {
    mItems.add(item);
  }

  /**
   * Returns the live list the adapter reads, so changes made through it show up on the next
   * refresh.
   */
  public List<DialogItem> getItems() {
    return mItems;
  }

  public String getItemText(int ix) {
    // Indices at or past the end give null, while a negative index still throws from
    // ArrayList.get.
    return ix >= mItems.size() ? null : mItems.get(ix).getText();
  }

  /**
   * Unlike getItemText, an out-of-range index throws.
   */
  public DialogItem getItem(int ix) {
    return mItems.get(ix);
  }

  public void removeItem(DialogItem item) {
    mItems.remove(item);
    // The adapter must be told so the ListView drops the removed row.
    mListAdapter.notifyDataSetChanged();
  }

  public void removeItem(int index) {
    mItems.remove(index);
    mListAdapter.notifyDataSetChanged();
  }

  /**
   * Returns null for an id that was never assigned.
   */
  public Set<DialogItem> getItemChoiceSet(int id) {
    return mItemChoiceSets.get(id);
  }

  /**
   * Reset the dialog contents.
   */
  public void clearContents() {
    mItems.clear();
    mListAdapter.notifyDataSetChanged();
    mItemChoiceSets.clear();
    mItemChoiceSetCount = 0;
    // Only the cancel button is hidden; the cancelable flag and touch-outside cancel set through
    // setCancelButton stay as they were.
    setActiveHeaderState(HEADER_ACTIVE_CANCEL_BUTTON, false);
    mCancelButton.setVisibility(View.GONE);
    removeNegativeButton();
    removeNeutralButton();
    removePositiveButton();
    removeTitle();
    removeIcon();
  }

  /**
   * Pre-increment means ids run 1, 2, 3 and so on.
   */
  private int getNextItemChoiceSetId() {
    return ++mItemChoiceSetCount;
  }

  /** Sets the dialog title */
  @Override
  public void setTitle(CharSequence text) {
    // The bit is set first so the header container becomes visible along with the title.
    setActiveHeaderState(HEADER_ACTIVE_TITLE, true);
    mTitleView.setVisibility(View.VISIBLE);
    mTitleView.setText(text);
  }

  public void removeTitle() {
    setActiveHeaderState(HEADER_ACTIVE_TITLE, false);
    mTitleView.setVisibility(View.GONE);
    mTitleView.setText("");
    updateHeaderVisibilty();
  }

  private void setActiveHeaderState(int element, boolean isActive) {
    // OR turns the bit on and AND with its complement turns it off; for example, state 5 with the
    // title bit (1) cleared gives 5 & ~1 = 4.
    mHeaderState = isActive ? (mHeaderState | element) : (mHeaderState & ~element);
    updateHeaderVisibilty();
  }

  private void updateHeaderVisibilty() {
    // The container stays visible while any header bit is set.
    mTitleContainer.setVisibility(mHeaderState != HEADER_ACTIVE_NONE
        ? View.VISIBLE : View.GONE);
  }

  /**
   * Cancelable also turns on cancel-on-touch-outside, and the flag is stored for onTouchEvent.
   */
  @Override
  public void setCancelable(boolean cancelable) {
    super.setCancelable(cancelable);
    mCancelable = cancelable;
    // We want it to cancel when the user touches outside (this picks up on taps outside the list
    // too)
    setCanceledOnTouchOutside(cancelable);
  }

  /** Shows or hides the button in the header that cancels the dialog */
  public void setCancelButton(boolean show) {
    // Showing the button makes the dialog cancelable, and hiding it makes it non-cancelable, which
    // also stops the back key from cancelling.
    setActiveHeaderState(HEADER_ACTIVE_CANCEL_BUTTON, show);
    setCancelable(show);
    mCancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  /**
   * The bounds rectangle is allocated once and refilled on every event so layout changes are
   * picked up; only an ACTION_DOWN outside the dialog view cancels.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event) {

    boolean onTouchEvent;

    // Override how touches pierce the dialog
    if (!mCancelable) {
      // When not cancelable, the default Dialog handling applies unchanged.
      onTouchEvent = super.onTouchEvent(event);
    } else {
      // Stop the event if it occurs outside the bounds of the dialog when it's cancelable
      if (mDialogBounds == null) {
        mDialogBounds = new Rect();
      }
      mDialogView.getHitRect(mDialogBounds);
      if (event.getAction() == MotionEvent.ACTION_DOWN
          && !mDialogBounds.contains((int) event.getX(),
              (int) event.getY())) {
        // Cancel the dialog itself, since a click outside it implies it is no longer needed
        cancel();
        // Returning true marks the touch as consumed once the dialog has been cancelled.
        onTouchEvent = true;
      } else {
        onTouchEvent = super.onTouchEvent(event);
      }
    }
    return onTouchEvent;
  }

  /**
   * Each resource overload resolves the text through getTextForResourceId and delegates to the
   * CharSequence overload.
   */
  public void setNegativeButton(int textResource, DialogInterface.OnClickListener l) {

    CharSequence buttonText = getTextForResourceId(textResource);
    setNegativeButton(buttonText, l);
  }

  public void setNegativeButton(CharSequence textString,
      DialogInterface.OnClickListener l) {
    // Setting a button makes both the button and the whole button bar visible.
    mButtonBar.setButton(textString, l, DialogInterface.BUTTON_NEGATIVE);
  }

  public void removeNegativeButton() {
    mButtonBar.removeButton(DialogInterface.BUTTON_NEGATIVE);
  }

  public void setNeutralButton(int textResource, DialogInterface.OnClickListener l) {

    CharSequence buttonText = getTextForResourceId(textResource);
    setNeutralButton(buttonText, l);
  }

  public void setNeutralButton(CharSequence textString, DialogInterface.OnClickListener l) {

    mButtonBar.setButton(textString, l, DialogInterface.BUTTON_NEUTRAL);
  }

  public void removeNeutralButton() {
    mButtonBar.removeButton(DialogInterface.BUTTON_NEUTRAL);
  }

  public void setPositiveButton(int textResource, DialogInterface.OnClickListener l) {

    CharSequence buttonText = getTextForResourceId(textResource);
    setPositiveButton(buttonText, l);
  }

  public void setPositiveButton(CharSequence textString, DialogInterface.OnClickListener l) {

    mButtonBar.setButton(textString, l, DialogInterface.BUTTON_POSITIVE);
  }

  public void removePositiveButton() {
    mButtonBar.removeButton(DialogInterface.BUTTON_POSITIVE);
  }

  /**
   * Setting an icon turns on its header bit, so the header shows even without a title.
   */
  public void setIcon(int iconId) {
    setActiveHeaderState(HEADER_ACTIVE_ICON, true);
    mIcon.setVisibility(View.VISIBLE);
    mIcon.setImageResource(iconId);
  }

  public void setIcon(Drawable icon) {
    setActiveHeaderState(HEADER_ACTIVE_ICON, true);
    mIcon.setVisibility(View.VISIBLE);
    mIcon.setImageDrawable(icon);
  }

  public void removeIcon() {
    setActiveHeaderState(HEADER_ACTIVE_ICON, false);
    mIcon.setVisibility(View.GONE);
    // The drawable is cleared so the view no longer holds it.
    mIcon.setImageDrawable(null);
  }

  /**
   * Sets the padding of the dialog contents, NOT of the actual background
   */
  public void setPadding(int left, int top, int right, int bottom) {
    // The padding is applied to the parent of the dialog view, if there is one
    ViewGroup parent = (ViewGroup) mDialogView.getParent();
    // Padding is skipped when the dialog view has no parent.
    if (parent != null) {
      parent.setPadding(left, top, right, bottom);
    }
  }

  /**
   * Sets the alpha transparency level of the dialog background.
   */
  public void setBackgroundAlpha(float alpha) {
    // Scales to 0 to 255 and clamps; for example, 0.5 gives 127.5, which the cast makes 127, while
    // 1.5 gives 255 and -1 gives 0.
    int intAlpha = (int) Math.max(0, Math.min(alpha * 255, 255));
    Drawable d = mDialogView.getBackground();
    // A view with no background is left as is.
    if (d != null) {
      d.setAlpha(intAlpha);
    }
  }

  /**
   * The new drawable does not inherit an alpha set earlier with setBackgroundAlpha, because that
   * alpha was applied to the previous drawable.
   */
  public void setBackgroundDrawable(Drawable d) {
    mDialogView.setBackgroundDrawable(d);
  }

  /**
   * List view adapter
   */
  private class DialogListAdapter extends BaseAdapter {

    @Override
    public int getCount() {
      return mItems.size();
    }

    @Override
    public Object getItem(int position) {
      // Returns the position itself, not the DialogItem; code that needs the item reads mItems.
      return position;
    }

    @Override
    public int getViewTypeCount() {
      // One view type per ItemType, so a recycled convertView always has the layout for the item's
      // type.
      return ItemType.values().length;
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public int getItemViewType(int position) {
      DialogItem item = mItems.get(position);
      return item.getType().ordinal();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

      // We handle the view as a DialogItem so we can share utility/convenience methods
      final DialogItem item = mItems.get(position);
      // A view is inflated only when none is recycled, and with no parent attached.
      if (convertView == null) {
        LayoutInflater inflater = getLayoutInflater();
        switch (item.getType()) {
        case SINGLE_CHOICE:
        case MULTI_CHOICE:
          // Single and multi choice rows both use the plain item layout with a RadioButton
          // inserted into its contents container.
          ViewGroup rowItemView = (ViewGroup) inflater.inflate(R.layout.dialog_item, null, false);
          RadioButton checkBox = (RadioButton) inflater.inflate(R.layout.dialog_item_checkbox, null,
              false);
          ViewGroup itemContents = (ViewGroup) rowItemView.findViewById(R.id.dialog_item_contents);
          itemContents.addView(checkBox);
          convertView = rowItemView;
          break;

        case CATEGORY_DESCRIPTION:
          convertView = inflater.inflate(R.layout.dialog_item_category_description, null, false);
          break;

        case CATEGORY:
          convertView = inflater.inflate(R.layout.dialog_item_category, null, false);
          break;

        case SELECTION:
        default:
          convertView = inflater.inflate(R.layout.dialog_item, null, false);
          break;
        }
      }

      // Every type will have this View
      TextView textView = (TextView) convertView.findViewById(R.id.dialog_item_text);
      textView.setText(item.getText());

      // Now do additional stuff depending on the item type
      switch (item.getType()) {
      case SINGLE_CHOICE:
      case MULTI_CHOICE:
        // Fill in the checkbox state
        RadioButton checkbox = (RadioButton) convertView.findViewById(R.id.dialog_item_checkbox);
        // Checked state is reapplied on every bind because recycled rows carry the state of their
        // previous item.
        checkbox.setChecked(((DialogSingleChoiceItem) item).isChecked());
        // Override clickability according to default behavior of View
      default:
        // Choice cases fall through to here. Rows are kept non-clickable so the ListView handles
        // the touch and calls onItemClick.
        convertView.setClickable(false);
        convertView.setFocusable(false);
        break;
      case CATEGORY_DESCRIPTION:
      case CATEGORY:
        // Category rows consume their own clicks so they are not selectable
        convertView.setFocusable(true);
        // A clickable row takes the touch itself, so the ListView never reports clicks on
        // categories or descriptions.
        convertView.setClickable(true);
        break;
      }

      View separator = convertView.findViewById(R.id.dialog_item_separator);
      // The last row never shows a separator; the others follow the item's setting.
      if (position == mItems.size() - 1) {
        separator.setVisibility(View.GONE);
      } else {
        separator.setVisibility(item.isSeparatorVisible() ? View.VISIBLE : View.GONE);
      }
      return convertView;
    }

    @Override
    public boolean isEmpty() {
      return mItems.isEmpty();
    }
  }

  /**
   * Relays the click event
   */
  private class DialogListItemClickListener implements ListView.OnItemClickListener {

    /**
     * Refers to the same dialog as the enclosing instance.
     */
    private DashCustomDialog mDialog;

    public DialogListItemClickListener(DashCustomDialog dialog) {
      mDialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

      DialogItem clicked = mDialog.getItems().get(position);
      switch (clicked.getType()) {
      // A multi-choice click flips only the clicked item, notifies its listener and leaves the
      // dialog open.
      case MULTI_CHOICE: {
        // Multi-choice items can be individually checked / unchecked
        final DialogMultiChoiceItem mClicked = (DialogMultiChoiceItem) clicked;
        boolean checked = !mClicked.isChecked();
        ((DialogMultiChoiceItem) clicked).setChecked(checked);
        mClicked.notifyOnClick(mDialog, position);
        break;
      }

      // All other items in the clicked item's choice set are unchecked and the clicked one is
      // checked; clicking an already-checked item keeps it checked and still notifies, and the
      // dialog stays open.
      case SINGLE_CHOICE: {
        DialogSingleChoiceItem sClicked = (DialogSingleChoiceItem) clicked;
        int choiceSetId = sClicked.getChoiceSetId();
        for (DialogItem item : mDialog.getItemChoiceSet(choiceSetId)) {
          final DialogSingleChoiceItem sItem = (DialogSingleChoiceItem) item;
          if (item != clicked) {
            sItem.setChecked(false);
          }
        }
        sClicked.setChecked(true);
        sClicked.notifyOnClick(mDialog, position);
        break;
      }

      // A plain selection notifies its listener first and then dismisses the dialog.
      case SELECTION:
        clicked.notifyOnClick(mDialog, position);
        mDialog.dismiss();
        break;

      // Category rows need no handling here.
      default:
        break;
      }
      // Refresh the dialog
      mListAdapter.notifyDataSetChanged();
    }
  }

  /**
   * Owns the three buttons and their listeners, and hides the whole bar while no button is set.
   */
  private class DialogButtonBar {

    /**
     * Distinct powers of two OR'd into mActiveButtonState.
     */
    private static final int BUTTON_ACTIVE_NONE = 0;
    private static final int BUTTON_ACTIVE_NEGATIVE = 1;
    private static final int BUTTON_ACTIVE_NEUTRAL = 2;
    private static final int BUTTON_ACTIVE_POSITIVE = 4;

    /**
     * One handler serves all three buttons; handleButtonClick works out which was pressed by
     * comparing the view.
     */
    private final View.OnClickListener mButtonClickHandler;

    private final ViewGroup mButtonBarView;
    private final Button mNegativeButton;
    private final Button mNeutralButton;
    private final Button mPositiveButton;

    private final DashCustomDialog mDialog;

    private DialogInterface.OnClickListener mNegativeButtonClickListener;
    private DialogInterface.OnClickListener mNeutralButtonClickListener;
    private DialogInterface.OnClickListener mPositiveButtonClickListener;

    private int mActiveButtonState = BUTTON_ACTIVE_NONE;

    public DialogButtonBar(int viewResId, DashCustomDialog dialog) {
      mDialog = dialog;

      // Inflated without a parent; the dialog constructor adds it to mDialogView.
      mButtonBarView = (ViewGroup) getLayoutInflater().inflate(viewResId, null, false);
      mNegativeButton = (Button) mButtonBarView.findViewById(R.id.dialog_negative_button);
      mNeutralButton = (Button) mButtonBarView.findViewById(R.id.dialog_neutral_button);
      mPositiveButton = (Button) mButtonBarView.findViewById(R.id.dialog_positive_button);

      mButtonClickHandler = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          handleButtonClick(v);
        }
      };

      mNegativeButton.setOnClickListener(mButtonClickHandler);
      mNeutralButton.setOnClickListener(mButtonClickHandler);
      mPositiveButton.setOnClickListener(mButtonClickHandler);
    }

    public View getView() {
      return mButtonBarView;
    }

    /**
     * The matching listener, if any, gets the DialogInterface button constant, and the dialog is
     * then dismissed whether or not a listener was set.
     */
    private void handleButtonClick(View buttonView) {

      Button button = (Button) buttonView;
      DialogInterface.OnClickListener listener = null;
      int buttonId = 0;
      if (button.equals(mNegativeButton)) {
        listener = mNegativeButtonClickListener;
        buttonId = DialogInterface.BUTTON_NEGATIVE;
      } else if (button.equals(mNeutralButton)) {
        listener = mNeutralButtonClickListener;
        buttonId = DialogInterface.BUTTON_NEUTRAL;
      } else if (button.equals(mPositiveButton)) {
        listener = mPositiveButtonClickListener;
        buttonId = DialogInterface.BUTTON_POSITIVE;
      }
      if (listener != null) {
        listener.onClick(mDialog, buttonId);
      }
      mDialog.dismiss();
    }

    /**
     * Names and positions the buttons in the dialog
     * @param text The text to set on the button
     * @param l The corresponding listener
     * @param whichButton
     */
    public void setButton(CharSequence text, DialogInterface.OnClickListener l, int whichButton) {
      // An unknown whichButton changes nothing, though visibility is still recomputed.
      switch (whichButton) {
      case DialogInterface.BUTTON_NEGATIVE:
        mNegativeButton.setVisibility(View.VISIBLE);
        mNegativeButton.setText(text);
        mNegativeButtonClickListener = l;
        setActiveButtonState(BUTTON_ACTIVE_NEGATIVE, true);
        break;

      case DialogInterface.BUTTON_NEUTRAL:
        mNeutralButton.setVisibility(View.VISIBLE);
        mNeutralButton.setText(text);
        mNeutralButtonClickListener = l;
        setActiveButtonState(BUTTON_ACTIVE_NEUTRAL, true);
        break;

      case DialogInterface.BUTTON_POSITIVE:
        mPositiveButton.setVisibility(View.VISIBLE);
        mPositiveButton.setText(text);
        mPositiveButtonClickListener = l;
        setActiveButtonState(BUTTON_ACTIVE_POSITIVE, true);
        break;

      default:
        break;
      }
      updateVisibility();
    }

    /**
     * Hides the button and clears its text and listener, so a later click cannot reach an old
     * listener.
     */
    public void removeButton(int whichButton) {
      switch (whichButton) {
      case DialogInterface.BUTTON_NEGATIVE:
        mNegativeButton.setVisibility(View.GONE);
        mNegativeButton.setText("");
        mNegativeButtonClickListener = null;
        setActiveButtonState(BUTTON_ACTIVE_NEGATIVE, false);
        break;

      case DialogInterface.BUTTON_NEUTRAL:
        mNeutralButton.setVisibility(View.GONE);
        mNeutralButton.setText("");
        mNeutralButtonClickListener = null;
        setActiveButtonState(BUTTON_ACTIVE_NEUTRAL, false);
        break;

      case DialogInterface.BUTTON_POSITIVE:
        mPositiveButton.setVisibility(View.GONE);
        mPositiveButton.setText("");
        mPositiveButtonClickListener = null;
        setActiveButtonState(BUTTON_ACTIVE_POSITIVE, false);
        break;

      default:
        break;
      }
      updateVisibility();
    }

    private void updateVisibility() {
      // The bar is visible while any button bit is set.
      mButtonBarView.setVisibility(mActiveButtonState > 0 ? View.VISIBLE : View.GONE);
    }

    private void setActiveButtonState(int state, boolean active) {
      // Same OR and AND-NOT bitmask update as the header state.
      mActiveButtonState = active ? (mActiveButtonState | state) : (mActiveButtonState & ~state);
    }
  };

  private CharSequence getTextForResourceId(int textResId) {
    // getText returns a CharSequence, so styled resource text keeps its spans on the button.
    return getContext().getResources().getText(textResId);
  }

}
