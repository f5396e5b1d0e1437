/*
 * Shows one open launcher folder as a dimmed full-screen layer with a floating flyout that holds
 * the folder's cell grid and an editable name header. startOpenFolderAnimation and
 * startCloseFolder set the target of a scale spring. That spring's listener moves the flyout and
 * the pager's folder icon between the icon's position and the flyout's home position, dims the
 * background and fires the after callbacks of OnFolderStateChangeListener. A second spring moves
 * the flyout up and down when the user drags it, when the name field gains focus, and after a
 * fling. The view also listens to the shared DragController and acts as a drop target, passing
 * every drag event on to the pager and closing itself when a drag stays outside it. setup must
 * follow inflation because it configures the grid found in onFinishInflate, and finish releases
 * the velocity tracker and both springs.
 */
package com.facebook.dash.launchables.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.support.v4.view.ViewConfigurationCompat;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.ActionMode;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.R;
import com.facebook.common.executors.ForUiThread;
import com.facebook.dash.launchables.fragment.CellLayout;
import com.facebook.dash.launchables.fragment.LaunchablesFragment;
import com.facebook.dash.launchables.fragment.LaunchablesPager;
import com.facebook.dash.launchables.model.FolderInfo;
import com.facebook.dash.launchables.model.ItemInfo;
import com.facebook.dash.launchables.model.LaunchablesModel;
import com.facebook.dash.launchables.model.ShortcutInfo;
import com.facebook.dash.launchables.util.ApiVersionCheckHelper;
import com.facebook.dash.launchables.util.FadeViewDelegate;
import com.facebook.inject.FbInjector;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringConfig;
import com.facebook.springs.SpringSystem;
import com.facebook.ui.animations.AnimationUtil;
import com.facebook.widget.CustomFrameLayout;
import com.facebook.widget.text.OnSoftKeyboardStateChangeListener;
import com.nineoldandroids.view.ViewHelper;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * The view for the folder which holds all the shortcuts
 */
public class FolderView extends CustomFrameLayout
    implements DragSource, DragController.DragListener, DropTarget, FolderInfo.FolderListener,
    TextView.OnEditorActionListener {

  /**
   * The before callbacks run synchronously inside the start methods. The after callbacks run from
   * the scale spring's rest handler once the animation settles at 1 or 0.
   */
  public interface OnFolderStateChangeListener {
    void onBeforeFolderOpened(FolderView folder);
    void onAfterFolderOpened(FolderView folder);
    void onBeforeFolderClosed(FolderView folder);
    void onAfterFolderClosed(FolderView folder);
  }

  /** Units for the velocity tracker: pixels per second */
  private static final int VELOCITY_PX_PER_SECOND_UNIT = 1000;

  /**
   * Dim alpha when the folder is fully open. The scale spring's value multiplies it, so at half
   * open the paint alpha is 0.4, which is 102 of 255.
   */
  private static final float FOLDER_VIEW_BACKGROUND_ALPHA = 0.8f;

  // The delay before the flyout is repositioned after the folder name gains focus
  private static final int ON_REPOSITION_FLYOUT_DELAY = 200;
  /**
   * Milliseconds a drag may stay outside this view before the folder closes. Re-entering or
   * dropping within that window cancels the close.
   */
  private static final int ON_EXIT_CLOSE_DELAY = 800;
  /**
   * Scale the pager's folder icon reaches when the folder is fully open. The icon grows from 1.0
   * at spring value 0 to this value at spring value 1.
   */
  private static final float FOLDER_OPEN_ANIM_ICON_SCALE = 1.5f;
  /**
   * Used by both the scale spring and the translation spring.
   */
  private static final SpringConfig FLYOUT_SCALE_SPRING_CONFIG =
      SpringConfig.fromQcTensionAndFriction(50, 9);

  private final String mHintText;
  /**
   * Paging touch slop in pixels. A move must travel this far from the down point before the flyout
   * starts following the finger.
   */
  private final int mTouchSlop;
  /**
   * Speed threshold in pixels per second. It is compared with the release velocity in onTouchEvent
   * and with the starting velocity in the drag spring listener.
   */
  private final int mMinVelocityForDismissPps;
  private final Paint mBackgroundPaint;
  private final int mFolderIconSize;
  /**
   * Space kept free at the bottom for the dock and the page indicator, so the flyout's home
   * position is clamped above it.
   */
  private final int mFlyoutPositionBottomPadding;
  private final GestureDetector mGestureDetector;
  private final SpringSystem mSpringSystem;
  private final LaunchablesModel mLaunchablesModel;
  private final AnimationUtil mAnimationUtil;
  private final InputMethodManager mInputMethodManager;
  private final ScheduledExecutorService mUiExecutorService;
  private final IconViewRenderer mIconViewRenderer;

  /**
   * Offset from the flyout's laid-out center to the folder icon's center. The flyout sits here
   * when the scale spring is at 0.
   */
  private final Point mFlyoutTranslationFrom = new Point();
  /**
   * Home translation of the open flyout. x is always 0, and y is clamped so the whole flyout stays
   * above the bottom padding.
   */
  private final Point mFlyoutTranslationTo = new Point();
  private final Point mDownPoint = new Point();
  /**
   * Scratch buffers reused by positionFlyout, so opening a folder does not allocate them again.
   */
  private final int[] mTempXY = new int[2];
  private final Rect mTempRect = new Rect();

  private boolean mIsEditingName;
  /**
   * True from the moment a move passes the touch slop until the finger lifts or the gesture is
   * canceled.
   */
  private boolean mIsDraggingFlyout;
  /**
   * True between the DragController's drag start and drag end. It changes what getHitRect reports.
   */
  private boolean mIsDragOccuring;

  private Spring mFlyoutTranslationSpring;
  private SimpleSpringListener mFlyoutDragSpringListener;
  private SimpleSpringListener mFlyoutScaleSpringListener;
  private Spring mFlyoutScaleSpring;
  /**
   * Pending close scheduled by onDragExit. onDrop, onDragEnter and the next onDragExit cancel it.
   */
  private ScheduledFuture<?> mOnExitAlarm;
  private ScheduledFuture<?> mOnRepositionFlyoutAlarm;
  private FolderEditText mFolderHeaderEditText;
  private IconView mFolderIconView;
  private FadeViewDelegate mFolderHeaderClearButtonFader;
  private FadeViewDelegate mFolderHeaderBoxBackgroundFader;
  private View mFolderHeaderBoxBackground;
  private View mFolderFlyout;
  private LaunchablesPager mPager;
  private CellLayout mFolderContent;
  private LaunchablesFragment mLaunchables;
  private boolean mIsOpen;
  private OnFolderStateChangeListener mListener;
  private FolderInfo mFolderInfo;
  private CellLayout.CellInfo mDragInfo;
  /**
   * Set when a move passes the slop or a long press starts a drag, so the following ACTION_UP does
   * not launch the pressed cell. Every up or cancel clears it.
   */
  private boolean mTapCanceled;
  private VelocityTracker mVelocityTracker;

  /**
   * Flyout scale at spring value 0, chosen so the flyout matches the folder icon's size. It is
   * recomputed each time the folder opens.
   */
  private float mMinFolderFlyoutScaleX;
  private float mMinFolderFlyoutScaleY;

  private Runnable mOnExitTask;
  private Runnable mOnOpenFolderAnimationCompleteRunnable;
  private Runnable mOnCloseFolderAnimationCompleteRunnable;
  private Runnable mOnRepositionFlyoutTask;
  private DragController mDragController;
  private ImageButton mFolderHeaderClearButton;
  /**
   * Signed slop correction added to the drag, so the flyout does not jump by the slop distance
   * when it starts following the finger.
   */
  private int mTouchSlopOffset;

  public FolderView(Context context) {
    this(context, null);
  }

  public FolderView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public FolderView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    // Obtained once here and reused for every gesture; finish recycles it.
    mVelocityTracker = VelocityTracker.obtain();
    ViewConfiguration configuration = ViewConfiguration.get(getContext());
    mTouchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
    Resources res = getResources();
    mMinVelocityForDismissPps = res.getDimensionPixelSize(R.dimen.folder_swipe_dismiss_velocity);
    mHintText = res.getString(R.string.folder_hint_text);
    mBackgroundPaint = new Paint();
    // Starts fully transparent; the scale spring raises it as the folder opens.
    mBackgroundPaint.setAlpha(0);
    mBackgroundPaint.setColor(Color.BLACK);
    mBackgroundPaint.setStyle(Paint.Style.FILL);
    mFolderIconSize = res.getDimensionPixelSize(R.dimen.folder_icon_size);
    mFlyoutPositionBottomPadding =
        res.getDimensionPixelSize(R.dimen.launchables_dock_height) +
            res.getDimensionPixelSize(R.dimen.pages_indicator_height);
    mGestureDetector = new GestureDetector(context, new FolderGestureListener());
    mGestureDetector.setIsLongpressEnabled(true);
    // ViewGroups skip onDraw unless this flag is cleared, and onDraw is where the dim background
    // is painted.
    setWillNotDraw(false);

    FbInjector injector = getInjector();
    mLaunchablesModel = injector.getInstance(LaunchablesModel.class);
    mAnimationUtil = injector.getInstance(AnimationUtil.class);
    mSpringSystem = injector.getInstance(SpringSystem.class);
    mInputMethodManager = injector.getInstance(InputMethodManager.class);
    mUiExecutorService = injector.getInstance(
        ScheduledExecutorService.class, ForUiThread.class);
    mIconViewRenderer = injector.getInstance(IconViewRenderer.class);
  }

  /**
   * Set state used in this view.
   */
  public void setup(LaunchablesFragment launchables) {
    // Must run after onFinishInflate, because mFolderContent is found there. The grid packs its
    // cells horizontally.
    mLaunchables = launchables;
    mPager = launchables.getPager();
    mFolderContent.setup(
        new DragEnforcer(mLaunchables),
        mSpringSystem,
        CellLayout.CellArrangement.PACKED_HORIZONTAL);

    mDragController = mLaunchables.getDragController();
    // Registers this view as drag listener, drop target and fling-to-delete target, so the drag
    // events it receives are passed on to the pager.
    mDragController.addDragListener(this);
    mDragController.addDropTarget(this);
    mDragController.setFlingToDeleteDropTarget(this);
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    mFolderFlyout = findViewById(R.id.folder_flyout);
    mFolderHeaderEditText = (FolderEditText)findViewById(R.id.folder_flyout_header_edit_text);
    // Wraps any listener the edit text already has, so its own focus handling keeps running
    // alongside the fade and reposition logic here.
    final OnFocusChangeListener defaultFocusListener = mFolderHeaderEditText.getOnFocusChangeListener();
    mFolderHeaderEditText.setOnFocusChangeListener(
        new OnFocusChangeListener() {
          @Override
          public void onFocusChange(View view, boolean hasFocus) {
            if (defaultFocusListener != null) {
              defaultFocusListener.onFocusChange(view, hasFocus);
            }
            onFolderHeaderTextFocusChanged(hasFocus);
          }
        });
    mFolderHeaderClearButton =
        (ImageButton) findViewById(R.id.folder_flyout_header_clear_button);
    // Clearing the text goes through the TextWatcher below, so the folder title also becomes
    // empty.
    mFolderHeaderClearButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        mFolderHeaderEditText.setText("");
      }
    });
    mFolderHeaderClearButtonFader = new FadeViewDelegate(
        getContext(), mFolderHeaderClearButton);
    mFolderHeaderBoxBackground =
        findViewById(R.id.folder_flyout_header_box_background);
    mFolderHeaderBoxBackgroundFader = new FadeViewDelegate(
        getContext(), mFolderHeaderBoxBackground);
    mFolderContent = (CellLayout) findViewById(R.id.folder_content);
    // Long-click is disabled here, and on API 11 and above the selection action mode is refused,
    // so no text selection menu appears over the flyout.
    mFolderHeaderEditText.setLongClickable(false);
    mFolderHeaderEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
    mFolderHeaderEditText.setFolder(this);
    mFolderHeaderEditText.setOnEditorActionListener(this);
    mFolderHeaderEditText.setSelectAllOnFocus(true);
    // Keeps the existing input type bits and adds no-suggestions and word capitalization.
    mFolderHeaderEditText.setInputType(mFolderHeaderEditText.getInputType()
            | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
    // Showing the soft keyboard is what starts name editing. Hiding it does nothing here; editing
    // ends through finishEditingFolderName.
    mFolderHeaderEditText.setOnSoftKeyboardVisibleListener(
        new OnSoftKeyboardStateChangeListener() {
          public void onKeyboardHide(View v) {
          }
          public void onKeyboardShow(View v) {
            startEditingFolderName();
          }
        });
    mFolderHeaderEditText.addTextChangedListener(
        new TextWatcher() {
          @Override
          public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
          }

          @Override
          public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
          }

          // Title and icon follow every keystroke, but the model is saved only in
          // finishEditingFolderName.
          @Override
          public void afterTextChanged(Editable editable) {
            // The text may change while no folder is set.
            if (mFolderInfo != null) {
              mFolderInfo.setTitle(editable.toString());
              mIconViewRenderer.renderFolderIconView(
                  mFolderIconView, mFolderInfo);
            }
          }
        });

    if (ApiVersionCheckHelper.isAtLeastApiLevel11()) {
      setCustomSelectionActionModeCallbackWrapper(mFolderHeaderEditText);
    }

    // The translation spring has its own listener, which writes the flyout's translationY
    // directly. Both springs start at 0.
    createFlyoutScaleSpring();
    mFlyoutDragSpringListener = new FlyoutDragSpringListener();

    mFlyoutTranslationSpring = mSpringSystem
        .createSpring()
        .setSpringConfig(FLYOUT_SCALE_SPRING_CONFIG)
        .setCurrentValue(0)
        .addListener(mFlyoutDragSpringListener);

    // Puts the header into its unfocused state: background and clear button faded out, and the
    // translation spring aimed at mFlyoutTranslationTo.y, which is still 0 here.
    onFolderHeaderTextFocusChanged(false);
  }

  /**
   * Required cleanup for this view.
   */
  public void finish() {
    // Releases what the constructor and onFinishInflate created. The scale spring is first forced
    // to rest at 0, so it is stopped before it is destroyed.
    mVelocityTracker.recycle();
    cancelFlyoutScaleSpring(0);
    mFlyoutTranslationSpring.destroy();
    mFlyoutScaleSpring.destroy();
  }

  public OnFolderStateChangeListener getOnFolderStateChangeListener() {
    return mListener;
  }

  public void setOnFolderStateChangeListener(OnFolderStateChangeListener listener) {
    mListener = listener;
  }

  /**
   * Get the alpha of the background from 0.0 to 1.0.
   */
  public float getBackgroundAlpha() {
    // Turns the paint's 0 to 255 alpha back into a fraction; for example, 204 gives 0.8.
    return mBackgroundPaint.getAlpha() / (float) 0xFF;
  }

  /**
   * Set the alpha of the background from 0.0 to 1.0.
   */
  public void setBackgroundAlpha(float alpha) {
    // Scales to 0 to 255 and clamps, so 0.8 becomes 204 and values outside 0..1 pin to 0 or 255.
    // postInvalidate then repaints the dim background.
    mBackgroundPaint.setAlpha((int) Math.min(0xFF, Math.max(0, alpha * 0xFF)));
    postInvalidate();
  }

  public FolderInfo getFolderInfo() {
    return mFolderInfo;
  }

  public IconView getFolderIconView() {
    return mFolderIconView;
  }

  public CellLayout getContentView() {
    return mFolderContent;
  }

  public View getFolderFlyout() {
    return mFolderFlyout;
  }

  public TextView getHeaderText() {
    return mFolderHeaderEditText;
  }

  public boolean isOpen() {
    return mIsOpen;
  }

  /**
   * Open the folder for shortcutInfo starting at folderIcon, which is a
   * shortcut on the pager.
   *
   * Returns true when actually changing state.  False if folder is already
   * open.
   */
  public boolean startOpenFolderAnimation(
      FolderInfo folderInfo,
      IconView folderIcon,
      Runnable onOpenFolderAnimationCompleteRunnable) {
    // The open state flips below, before the animation runs, so a second call during the animation
    // returns false.
    if (mIsOpen)
    {
      return false;
    }

    if (mListener != null) {
      mListener.onBeforeFolderOpened(this);
    }

    mFolderInfo = folderInfo;
    // Registers as a folder listener while the folder is open; startCloseFolder unregisters it.
    mFolderInfo.addListener(this);
    mFolderIconView = folderIcon;
    // Set before the spring's end value changes, so the scale listener's end-state handler sees
    // the folder as open and zeroes its offsets.
    mIsOpen = true;

    // Clears any cell selection left from an earlier open, so getSelectedCell returns null until a
    // new tap.
    mFolderContent.setTag(null);

    mOnOpenFolderAnimationCompleteRunnable = onOpenFolderAnimationCompleteRunnable;

    // Layout is forced and the rest is posted because the flyout's size and position are needed
    // for the start scale and the translations.
    forceLayout();

    post(new Runnable() {
      @Override
      public void run() {
        // Bold for a real name, and normal while the empty field shows the hint.
        int style = (mFolderHeaderEditText.length() == 0) ?
            Typeface.NORMAL :
            Typeface.BOLD;
        mFolderHeaderEditText.setTypeface(null, style);
        mFolderHeaderEditText.setHint(mHintText);
        positionFlyout(mFolderIconView);
        // The flyout renders in a hardware layer until onSpringAtRest removes it. The start scale
        // makes the flyout icon-sized: a 96 px icon and a 480 px wide flyout give 0.2.
        mAnimationUtil.renderInHardwareLayer(mFolderFlyout);
        // Calculate the minimum scale of the mFolderFlyout view, matching the folder icon size.
        mMinFolderFlyoutScaleX = (float)mFolderIconSize / mFolderFlyout.getWidth();
        mMinFolderFlyoutScaleY = (float)mFolderIconSize / mFolderFlyout.getHeight();
        // Initialize to this base scale. The spring animation will change its scale.
        ViewHelper.setScaleX(mFolderFlyout, mMinFolderFlyoutScaleX);
        ViewHelper.setScaleY(mFolderFlyout, mMinFolderFlyoutScaleY);
        // Starts the open animation. From here the scale listener drives scale, position, alpha
        // and dim until the spring rests at 1.
        mFlyoutScaleSpring.setEndValue(1.0f);
        setVisibility(View.VISIBLE);
      }
    });
    return true;
  }

  /**
   * Start to close the folder and run onCloseFolderCompleteRunnable when that's complete.
   *
   * Returns true when actually changing state.  False if folder is already
   * closed.
   */
  public boolean startCloseFolder(
      Runnable onCloseFolderCompleteRunnable, boolean animate) {
    if (mIsOpen) {
      // Editing is finished first, while mFolderInfo is still set, so a changed name is saved to
      // the model.
      finishEditingFolderName();

      if (mListener != null) {
        mListener.onBeforeFolderClosed(this);
      }

      mFolderInfo.removeListener(this);
      mFolderInfo = null;
      // Cleared before the spring's end value changes. The scale listener then records the
      // flyout's current drag offset and closes from where the flyout stands.
      mIsOpen = false;
      mOnCloseFolderAnimationCompleteRunnable = onCloseFolderCompleteRunnable;
      mAnimationUtil.renderInHardwareLayer(mFolderFlyout);
      mFlyoutScaleSpring.setEndValue(0);

      if (animate) {
        mFlyoutScaleSpring.setEndValue(0);
      } else {
        // Without animation the spring jumps to 0, and the listener's update and rest handlers are
        // called directly. This hides the view and runs the close runnable and the listener before
        // the method returns.
        mFlyoutScaleSpring.setCurrentValue(0);
        mFlyoutScaleSpring.setAtRest();
        mFlyoutScaleSpringListener.onSpringUpdate(mFlyoutScaleSpring);
        mFlyoutScaleSpringListener.onSpringAtRest(mFlyoutScaleSpring);
      }
      return true;
    }
    return false;
  }

  public boolean isEditingName() {
    return mIsEditingName;
  }

  public boolean isFinishingEditingFolderName() {
    // True while the header background is visible with any opacity. That covers both editing and
    // the fade-out after focus leaves the field.
    return mFolderHeaderBoxBackground.getVisibility() == VISIBLE
        && mFolderHeaderBoxBackground.getAlpha() > 0.0f;
  }

  /**
   * Only the first call acts: it clears the hint, bolds the text and asks the input method to show
   * the keyboard.
   */
  public void startEditingFolderName() {
    if (!isEditingName()) {
      mFolderHeaderEditText.setHint("");
      mIsEditingName = true;
      mFolderHeaderEditText.setTypeface(null, Typeface.BOLD);
      mInputMethodManager.showSoftInput(mFolderHeaderEditText, 0);
    }
  }

  public void finishEditingFolderName() {
    if (isEditingName()) {
      // Hides the keyboard, then gives focus to this view so the field loses it. The focus change
      // fades the header out and returns the flyout to its home position. The selection is
      // collapsed to the start.
      mInputMethodManager.hideSoftInputFromWindow(getWindowToken(), 0);
      requestFocus();
      Selection.setSelection(mFolderHeaderEditText.getText(), 0, 0);
      mIsEditingName = false;
      // The save is skipped when no folder is set.
      if (mFolderInfo != null) {
        mLaunchablesModel.updateFolder(mFolderInfo);
      }
    }
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Drawn before the children, so the dim lies under the flyout.
    canvas.drawRect(0, 0, getWidth(), getHeight(), mBackgroundPaint);
    super.onDraw(canvas);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // The method returns true below, so this view consumes every touch stream it receives,
    // including touches outside the flyout.
    super.onTouchEvent(event);

    // Fed first, so a long press can start a drag and set mTapCanceled before this event is
    // handled.
    mGestureDetector.onTouchEvent(event);

    // Captured before the reset below, so ACTION_UP still knows whether this gesture was canceled.
    boolean wasTapCancelled = mTapCanceled;
    int action = event.getAction();
    if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
      IconView.clearAllSelected();
      mTapCanceled = false;
    }

    switch (action) {
      case MotionEvent.ACTION_DOWN: {
        mVelocityTracker.clear();
        mDownPoint.set((int) event.getX(), (int) event.getY());

        boolean wasEditingFolderName = isEditingName();
        if (wasEditingFolderName) {
          // A new touch ends editing of the folder name.
          finishEditingFolderName();
        }

        // If the user presses outside the open folder, close the folder.
        Rect flyoutRect = new Rect(0, 0, mFolderFlyout.getMeasuredWidth(), mFolderFlyout.getMeasuredHeight());
        // Maps the flyout's measured bounds into this view's coordinates, including the flyout's
        // offset, so the down point can be tested against them.
        getChildVisibleRect(mFolderFlyout, flyoutRect, null);
        if (!flyoutRect.contains(mDownPoint.x, mDownPoint.y)) {

          // Tapping the surrounding area resets the cell held in the matching cell info.
          CellLayout.CellInfo cellInfo = mFolderContent.getTag();
          if (cellInfo != null) {
            cellInfo.cell = null;
          }

          // If we're in the middle of editing the name, just finish editing but don't
          // close the folder.
          if (!wasEditingFolderName) {
            startCloseFolder(null, true);
          }
        }

      } break;

      // Falls through to ACTION_UP with the gesture marked canceled. A cancel therefore never
      // launches a cell and only resets the drag state.
      case MotionEvent.ACTION_CANCEL: {
        wasTapCancelled = true;
      }

      case MotionEvent.ACTION_UP: {
        if (!wasTapCancelled) {
          // A tap that never passed the slop launches the cell the grid recorded under the finger,
          // if there is one.
          View cell = getSelectedCell();
          if (cell != null) {
            mLaunchables.launchItemInfo(
                cell,
                (ItemInfo) cell.getTag(),
                -2);
          }
        } else {
          resetDragState();
          // Fling handling runs only for a real lift. A cancel leaves the translation spring where
          // it last was.
          if (isOpen() && action == MotionEvent.ACTION_UP) {
            mVelocityTracker.computeCurrentVelocity(VELOCITY_PX_PER_SECOND_UNIT);
            float yVelocity = mVelocityTracker.getYVelocity();

            if (Math.abs(yVelocity) >= mMinVelocityForDismissPps) {
              float flyoutTranslationY = ViewHelper.getTranslationY(mFolderFlyout);

              // Closes only when the fling moves back toward the launch point. With from.y = -300,
              // the flyout at -50 and a velocity of -2000 px/s, the folder closes; the same speed
              // downward springs the flyout home carrying that velocity.
              if (mFlyoutTranslationFrom.y < flyoutTranslationY && yVelocity < 0 ||
                  mFlyoutTranslationFrom.y > flyoutTranslationY && yVelocity > 0) {
                // If the user is sliding the flyout in the direction indicated by the launch point
                // and the current velocity is high enough, close the folder.
                startCloseFolder(null, true);
              } else {
                mFlyoutTranslationSpring
                    .setVelocity(yVelocity)
                    .setEndValue(mFlyoutTranslationTo.y);
              }
            } else {
              // Return to home position with no velocity.
              mFlyoutTranslationSpring.setEndValue(mFlyoutTranslationTo.y);
            }
          }
        }
      } break;

      case MotionEvent.ACTION_MOVE: {
        float deltaTouchX = event.getX() - mDownPoint.x;
        float deltaTouchY = event.getY() - mDownPoint.y;
        // Distance from the down point. Once dragging has started, every later move is followed,
        // even if the finger comes back inside the slop.
        float radius = (float) Math.sqrt(deltaTouchX * deltaTouchX + deltaTouchY * deltaTouchY);

        // Begin drag of flyout object.
        if (radius >= mTouchSlop || mIsDraggingFlyout) {
          if (!mIsDraggingFlyout) {
            // Offsets the slop so following starts from zero. With a 16 px slop and a downward
            // move of 20 px, the target is mFlyoutTranslationTo.y + 4.
            mTouchSlopOffset = deltaTouchY > 0 ? -mTouchSlop : mTouchSlop;
          }

          IconView.clearAllSelected();
          mTapCanceled = true;
          beginDragEvent(event);

          // The spring is pinned at rest on the finger position, so the flyout tracks the finger
          // exactly during the drag.
          float targetTranslationY = mTouchSlopOffset + deltaTouchY + mFlyoutTranslationTo.y;

          // Always reset the spring to zero velocity because we want the user to
          // be able to trigger this repeatedly regardless of where the previous
          // spring state was.
          mFlyoutTranslationSpring
              .setCurrentValue(targetTranslationY)
              .setEndValue(targetTranslationY)
              .setAtRest();

          // Only moves past the slop are recorded, so the release velocity reflects the drag
          // itself.
          mVelocityTracker.addMovement(event);
        }
      } break;
    }

    return true;
  }

  /**
   * Return the view which was tapped within the folder.
   */
  @Nullable
  public View getSelectedCell() {
    // The grid's tag holds the cell info for the last touched position. A null tag or a null cell
    // means nothing is selected.
    CellLayout.CellInfo cellInfo = mFolderContent.getTag();
    if (cellInfo != null) {
      if (cellInfo.cell != null) {
        return cellInfo.cell;
      }
    }

    return null;
  }

  @Override
  public void getHitRect(Rect outRect) {
    super.getHitRect(outRect);
    // During a drag the hit rectangle becomes the flyout's current bounds, position plus
    // translation, so drop hit tests treat only the flyout as inside this view.
    if (mIsDragOccuring) {
      int left = outRect.left + (int)ViewHelper.getX(mFolderFlyout);
      int top = outRect.top + (int)ViewHelper.getY(mFolderFlyout);
      outRect.set(left, top, left + mFolderFlyout.getWidth(), top + mFolderFlyout.getHeight());
    }
  }

  // Begin DragSource Implementation

  @Override
  public boolean supportsFlingToDelete() {
    // Items dragged from the folder cannot be flung to delete from here.
    return false;
  }

  @Override
  public void onFlingToDeleteCompleted() {
  }

  @Override
  public void onDropCompleted(View target, DragObject d, boolean isFlingToDelete, boolean success) {
    // The pager is told of the completion as if it were the drag source.
    mPager.onDropCompleted(mPager, d, isFlingToDelete, success);
  }

  // Begin DragListener Implementation

  @Override
  public void onDragStart(DragSource source, Object info, DragController.DragAction dragAction) {
    // Sets the flag read by getHitRect, then tells the pager of every drag, including drags that
    // start outside the folder.
    mIsDragOccuring = true;
    mPager.onDragStart(source, info, dragAction);
  }

  @Override
  public void onDragEnd() {
    mIsDragOccuring = false;
    mPager.onDragEnd();
  }

  // Begin DropTarget Implementation

  @Override
  public boolean isDropEnabled() {
    // Drops are enabled only while the folder is open. acceptDrop then accepts everything, and the
    // pager handles placement.
    return isOpen();
  }

  @Override
  public void onDrop(DragObject dragObject) {
    // A drop inside this view ends the pending close.
    if (mOnExitAlarm != null) {
      mOnExitAlarm.cancel(false);
    }

    // Always get the final drop notification from the pager.
    mPager.onDrop(dragObject);
  }

  @Override
  public void onDragEnter(DragObject dragObject) {
    // When drag event enters folder view, stop the alarm.
    if (mOnExitAlarm != null) {
      mOnExitAlarm.cancel(false);
    }

    // Always inform the pager of the drag event so the user is able to drag to a page.
    mPager.onDragEnter(dragObject);
  }

  @Override
  public void onDragOver(DragObject dragObject) {
    // Always inform the pager of the drag event.
    mPager.onDragOver(dragObject);
  }

  @Override
  public void onDragExit(final DragObject dragObject) {
    // Always inform the pager of the drag exit event.
    mPager.onDragExit(dragObject);

    // Keeps at most one pending close: the earlier one is canceled before a new one is scheduled.
    if (mOnExitAlarm != null) {
      mOnExitAlarm.cancel(false);
    }

    // Scheduled on the UI-thread executor, so the close runs there after ON_EXIT_CLOSE_DELAY
    // unless a drop or re-entry cancels it first.
    mOnExitTask = new Runnable() {
      @Override
      public void run() {
        completeDragExit(dragObject);
      }
    };

    // Create alarm to wait for a period to close the folder because drag event left the folder
    // view
    mOnExitAlarm = mUiExecutorService.schedule(
        mOnExitTask,
        ON_EXIT_CLOSE_DELAY,
        TimeUnit.MILLISECONDS);
  }

  private void completeDragExit(DragObject d) {
    // Closes only if the drag is still in progress after the delay, which means the item was held
    // outside rather than dropped.
    if (!d.dragComplete) {
      startCloseFolder(null, true);
    }
  }

  @Override
  public void onFlingToDelete(DragObject dragObject, int x, int y, PointF vec) {
  }

  @Override
  public DropTarget getDropTargetDelegate(DragObject dragObject) {
    return null;
  }

  @Override
  public boolean acceptDrop(DragObject dragObject) {
    return true;
  }

  @Override
  public void getLocationInDragLayer(int[] loc) {
    // Reports this view's position within the drag layer, worked out by the drag layer itself.
    mLaunchables.getDragLayer().getLocationInDragLayer(this, loc);
  }

  // Begin FolderListener Implementation

  @Override
  public void onAdd(ShortcutInfo item) {
  }

  /**
   * None of the folder listener callbacks do anything; title changes are already handled by the
   * header's TextWatcher.
   */
  @Override
  public void onRemove(ShortcutInfo item) {
  }

  @Override
  public void onTitleChanged(CharSequence title) {
  }

  @Override
  public void onItemsChanged() {
  }

  // Begin TextView.OnEditorActionListener Implementation

  @Override
  public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
    // Only the Done action ends editing and is consumed. Other actions return false, so the text
    // view's default handling applies.
    boolean handled = false;

    if (actionId == EditorInfo.IME_ACTION_DONE) {
      finishEditingFolderName();
      handled = true;
    }

    return handled;
  }

  /**
   * Returning false from onCreateActionMode cancels the selection action mode, so selecting text
   * shows no menu.
   */
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  private void setCustomSelectionActionModeCallbackWrapper(
      EditText editText) {
    editText.setCustomSelectionActionModeCallback(
        new ActionMode.Callback() {
          @Override
          public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            return false;
          }

          @Override
          public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
          }

          @Override
          public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            return false;
          }

          @Override
          public void onDestroyActionMode(ActionMode actionMode) {
          }
        });
  }

  private void beginDragEvent(MotionEvent event) {
    // The event is not used; only the dragging flag is set.
    mIsDraggingFlyout = true;
  }

  private void resetDragState() {
    mIsDraggingFlyout = false;
  }

  /**
   * Gaining focus schedules a flyout move 200 ms later and fades in the header box and the clear
   * button. Losing focus cancels a pending move, springs the flyout home and fades both out.
   */
  private void onFolderHeaderTextFocusChanged(boolean hasFocus) {
    if (hasFocus) {
      // The task is created once and reused each time the field gains focus.
      if (mOnRepositionFlyoutTask == null) {
        mOnRepositionFlyoutTask = new Runnable() {
          @Override
          public void run() {

            int halfFlyoutHeight = mFolderFlyout.getHeight() / 2;
            int flyoutCenterY = mFolderFlyout.getTop() + halfFlyoutHeight;
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            // The keyboard is taken to fill a third of the screen height.
            int keyboardHeight = metrics.heightPixels / 3;
            // The target center sits above the keyboard, but at least half a flyout height from
            // the top. For a 1200 px screen and view with a 400 px flyout at top 400, the keyboard
            // is 400 px and the target center is max(200, 600) = 600. The flyout center is also
            // 600, so adjustedTop is 0.
            int adjustedTop = Math.max(
                halfFlyoutHeight,
                getHeight() - keyboardHeight - halfFlyoutHeight) - flyoutCenterY;
            // This move only ever lifts the flyout above its home position, never below it.
            if (adjustedTop < mFlyoutTranslationTo.y) {
              mFlyoutTranslationSpring.setEndValue(adjustedTop);
            }
          }
        };
      }
      mOnRepositionFlyoutAlarm = mUiExecutorService.schedule(
          mOnRepositionFlyoutTask,
          ON_REPOSITION_FLYOUT_DELAY,
          TimeUnit.MILLISECONDS);
      mFolderHeaderBoxBackgroundFader.fadeIn();
      mFolderHeaderClearButtonFader.fadeIn();
    } else {
      if (mOnRepositionFlyoutAlarm != null) {
        mOnRepositionFlyoutAlarm.cancel(false);
      }
      mFlyoutTranslationSpring.setEndValue(mFlyoutTranslationTo.y);
      mFolderHeaderBoxBackgroundFader.fadeOut();
      mFolderHeaderClearButtonFader.fadeOut();
    }
  }

  /**
   * Create the flyout scaling spring used for animation.
   */
  private void createFlyoutScaleSpring() {
    // The listener is created once, so any spring built here shares the same listener.
    if (mFlyoutScaleSpringListener == null) {
      mFlyoutScaleSpringListener = new FlyoutScaleSpringListener();
    }
    // Overshoot clamping keeps the value between its start and end, so scale, alpha and
    // translations never overshoot.
    mFlyoutScaleSpring = mSpringSystem
        .createSpring()
        .setOvershootClampingEnabled(true)
        .setCurrentValue(0)
        .setEndValue(0)
        .setSpringConfig(FLYOUT_SCALE_SPRING_CONFIG)
        .addListener(mFlyoutScaleSpringListener);
  }

  private void cancelFlyoutScaleSpring(int position) {
    // Puts the spring at position with no motion left.
    mFlyoutScaleSpring.setCurrentValue(position);
    mFlyoutScaleSpring.setAtRest();
  }

  /**
   * Configure the flyout position depending on the location of the incoming launch
   */
  private void positionFlyout(IconView folderIconView) {
    // The icon bounds and this view's window location give the icon center in this view's
    // coordinates.
    folderIconView.getFolderIconBoundsInWindow(mTempRect);
    getLocationInWindow(mTempXY);

    int flyoutCenterX = mFolderFlyout.getLeft() + mFolderFlyout.getWidth() / 2;
    int flyoutCenterY = mFolderFlyout.getTop() + mFolderFlyout.getHeight() / 2;

    int launchCenterX = mTempRect.centerX() - mTempXY[0];
    int launchCenterY = mTempRect.centerY() - mTempXY[1];

    mFlyoutTranslationFrom.x = launchCenterX - flyoutCenterX;
    mFlyoutTranslationFrom.y = launchCenterY - flyoutCenterY;
    mFlyoutTranslationTo.x = 0;
    // Clamps the launch center Y between half a flyout height from the top and half a flyout
    // height above the bottom padding. With a height of 1000, a 400 px flyout, 150 px padding,
    // launch Y 900 and flyout center 500, this gives min(650, 900) - 500 = 150.
    mFlyoutTranslationTo.y =
        Math.min(getHeight() - mFlyoutPositionBottomPadding - (mFolderFlyout.getHeight() / 2),
            Math.max(mFolderFlyout.getHeight() / 2, launchCenterY))
        -
        flyoutCenterY;

    // Places the flyout over the icon before the scale spring starts growing it.
    ViewHelper.setTranslationX(mFolderFlyout, mFlyoutTranslationFrom.x);
    ViewHelper.setTranslationY(mFolderFlyout, mFlyoutTranslationFrom.y);
  }

  /**
   * Applies the translation spring to the flyout's translationY, and closes the folder when a fast
   * fling reverses direction.
   */
  private class FlyoutDragSpringListener extends SimpleSpringListener {

    private double mStartingVelocity;
    private double mPreviousVelocity;

    @Override
    public void onSpringActivate(Spring spring) {
      // The velocity at activation, such as the release velocity set in onTouchEvent, decides
      // whether a later reversal counts as a dismiss.
      mStartingVelocity = spring.getVelocity();
    }

    @Override
    public void onSpringUpdate(Spring spring) {
      float updatedTranslation = (float)spring.getCurrentValue();
      ViewHelper.setTranslationY(mFolderFlyout, updatedTranslation);

      // If the spring started fast enough and its velocity changes direction, dismiss the flyout.
      double velocity = spring.getVelocity();
      // A change of sign in the velocity means the spring has passed its end and is swinging back.
      // After a start above the threshold, that counts as a fling past home and closes the folder.
      if (Math.abs(mStartingVelocity) > mMinVelocityForDismissPps
          && (velocity > 0 && mPreviousVelocity < 0 || velocity < 0 && mPreviousVelocity > 0)) {
        spring.setAtRest();
        startCloseFolder(null, true);
      }
      mPreviousVelocity = velocity;
    }
  }

  /**
   * Maps the scale spring's value, 0 closed and 1 open, onto the flyout, the folder icon and the
   * background dim.
   */
  private class FlyoutScaleSpringListener extends SimpleSpringListener {

    private float mFlyoutOffsetX;
    private float mFlyoutOffsetY;

    @Override
    public void onSpringEndStateChange(Spring spring) {
      // Runs when a start method changes the end value, after mIsOpen has already been updated.
      if(mIsOpen) {
        mFlyoutOffsetX = mFlyoutOffsetY = 0.0f;
      } else {
        // On close, keeps how far the flyout sits from home, for example 120 px down after a drag,
        // so the movement starts there instead of snapping.
        mFlyoutOffsetX = ViewHelper.getTranslationX(mFolderFlyout) - mFlyoutTranslationTo.x;
        mFlyoutOffsetY = ViewHelper.getTranslationY(mFolderFlyout) - mFlyoutTranslationTo.y;
      }
    }

    @Override
    public void onSpringUpdate(Spring spring) {
      float updatedScale = (float)Math.max(0, spring.getCurrentValue());

      // Keeps animating while the value is clearly above 0 or the spring is heading open. Once
      // closing reaches about 0, the spring is stopped and the whole view is hidden.
      if ((updatedScale != 0 && !spring.currentValueIsApproximately(0.0)) ||
          spring.getEndValue() != 0) {
        updateFolderFlyoutAnimationState(updatedScale);
        updateFolderIconAnimationState(updatedScale);
        setBackgroundAlpha(FOLDER_VIEW_BACKGROUND_ALPHA * updatedScale);
      } else {
        spring.setAtRest();
        setVisibility(View.INVISIBLE);
      }
    }

    @Override
    public void onSpringAtRest(Spring spring) {
      mAnimationUtil.removeFromHardwareLayer(mFolderFlyout);
      // Parks the translation spring at home, so the next drag or reposition starts from there.
      mFlyoutTranslationSpring
          .setCurrentValue(mFlyoutTranslationTo.y)
          .setAtRest();
      // The exact end states are applied after the callbacks, so no small leftover from the
      // spring's approximate value remains.
      if (spring.currentValueIsApproximately(1.0)) {
        if (mOnOpenFolderAnimationCompleteRunnable != null) {
          mOnOpenFolderAnimationCompleteRunnable.run();
        }
        if (mListener != null) {
          mListener.onAfterFolderOpened(FolderView.this);
        }
        updateFolderFlyoutAnimationState(1f);
        updateFolderIconAnimationState(1f);
      } else if (spring.currentValueIsApproximately(0.0)) {
        if (mOnCloseFolderAnimationCompleteRunnable != null) {
          mOnCloseFolderAnimationCompleteRunnable.run();
        }
        if (mListener != null) {
          mListener.onAfterFolderClosed(FolderView.this);
        }
        updateFolderFlyoutAnimationState(0f);
        updateFolderIconAnimationState(0f);

        ViewHelper.setPivotX(mFolderIconView, 0);
        ViewHelper.setPivotY(mFolderIconView, 0);
      }
    }

    /**
     * Scale is min + (1 - min) * value; a min of 0.2 at value 0.5 gives 0.6. Translation blends
     * from the icon offset to home plus the recorded offset.
     */
    private void updateFolderFlyoutAnimationState(float updatedScale) {
      float folderFlyoutScaleX = mMinFolderFlyoutScaleX +
          (1 - mMinFolderFlyoutScaleX) * updatedScale;
      float folderFlyoutScaleY = mMinFolderFlyoutScaleY +
          (1 - mMinFolderFlyoutScaleY) * updatedScale;
      // Alpha equals the spring value, capped at 1, so it reaches full opacity only at the end.
      float folderFlyoutAlpha = Math.min(1.0f, updatedScale);
      float folderFlyoutTranslationX =
          mFlyoutTranslationFrom.x * (1 - updatedScale) +
              (mFlyoutTranslationTo.x + mFlyoutOffsetX) * updatedScale;
      float folderFlyoutTranslationY =
          mFlyoutTranslationFrom.y * (1 - updatedScale) +
              (mFlyoutTranslationTo.y + mFlyoutOffsetY) * updatedScale;

      ViewHelper.setScaleX(mFolderFlyout, folderFlyoutScaleX);
      ViewHelper.setScaleY(mFolderFlyout, folderFlyoutScaleY);
      ViewHelper.setAlpha(mFolderFlyout, folderFlyoutAlpha);
      ViewHelper.setTranslationX(mFolderFlyout, folderFlyoutTranslationX);
      ViewHelper.setTranslationY(mFolderFlyout, folderFlyoutTranslationY);
    }

    private void updateFolderIconAnimationState(float updatedScale) {
      // Move folder icon with the opening folder.
      float folderIconScaleUpFactor = updatedScale * (FOLDER_OPEN_ANIM_ICON_SCALE - 1);
      float folderIconScale = folderIconScaleUpFactor + 1;
      // The icon fades twice as fast as the spring moves. Value 0.25 gives alpha 0.5, and from 0.5
      // on the icon is invisible.
      float folderIconAlpha = Math.max(0f, 1.0f - Math.min(1.0f, updatedScale) * 2);
      // The icon moves toward the flyout's home by the scale-up factor, which reaches at most half
      // of the distance at value 1.
      float folderIconTranslationX = (mFlyoutTranslationTo.x + mFlyoutOffsetX - mFlyoutTranslationFrom.x) *
          folderIconScaleUpFactor;
      float folderIconTranslationY = (mFlyoutTranslationTo.y + mFlyoutOffsetY - mFlyoutTranslationFrom.y) *
          folderIconScaleUpFactor;

      ViewHelper.setScaleX(mFolderIconView, folderIconScale);
      ViewHelper.setScaleY(mFolderIconView, folderIconScale);
      ViewHelper.setAlpha(mFolderIconView, folderIconAlpha);
      ViewHelper.setTranslationX(mFolderIconView, folderIconTranslationX);
      ViewHelper.setTranslationY(mFolderIconView, folderIconTranslationY);
    }

  }

  /**
   * This class listens for long presses on IconView's within this
   * FolderView.  When you long press on one IconView, it sets the
   * DragController to drag that IconView.
   */
  private class FolderGestureListener extends GestureDetector.SimpleOnGestureListener {
    @Override
    public void onLongPress(MotionEvent motionEvent) {
      CellLayout appsGrid = mFolderContent;
      // The grid's tag is the cell info for the pressed position. A drag starts only for a real
      // cell and only when no drag is already running.
      mDragInfo = appsGrid.getTag();
      if (mDragInfo != null &&
          (mDragInfo.cell != null) &&
          !mDragController.isDragging()) {
        mPager.resetPagerIfNeeded(true);
        // Marks the tap canceled, so lifting the finger after the long press does not also launch
        // the item.
        mTapCanceled = true;
        IconView.clearAllSelected();
        // Tags the drag with the folder page index, so the pager can tell that the item came from
        // the folder.
        mDragInfo.page = LaunchablesPager.FOLDER_PAGE_INDEX;
        mPager.startDrag(mDragInfo);
      }
    }
  }
}
