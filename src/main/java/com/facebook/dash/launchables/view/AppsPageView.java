/*
 * Hosts the apps page: a title, a search bar and a freeform grid of application icons. The
 * constructor takes its collaborators from the injector, and onFinishInflate finds the child
 * views. setup must then be called with the LaunchablesFragment before the first draw or any
 * buildPageView call, because both read mLaunchables. buildPageView rebuilds the grid row by row,
 * reusing existing icon views keyed by their ApplicationInfo tag. The search and voice buttons
 * start the activity's search or an external voice web search.
 */
package com.facebook.dash.launchables.view;

import android.app.Activity;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.speech.RecognizerIntent;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.R;
import com.facebook.dash.launchables.compatibility.CompatApiLevel16;
import com.facebook.dash.launchables.fragment.CellLayout;
import com.facebook.dash.launchables.fragment.LaunchablesFragment;
import com.facebook.dash.launchables.fragment.LaunchablesPager;
import com.facebook.dash.launchables.fragment.LaunchablesUiUtil;
import com.facebook.dash.launchables.model.ApplicationInfo;
import com.facebook.dash.launchables.util.ApiVersionCheckHelper;
import com.facebook.debug.log.BLog;
import com.facebook.inject.FbInjector;
import com.facebook.intent.external.ExternalIntentHandler;
import com.facebook.springs.SpringSystem;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

public class AppsPageView extends FrameLayout {

  /**
   * Used as the log tag when the voice search launch fails.
   */
  private static final Class<?> TAG = AppsPageView.class;

  private final SpringSystem mSpringSystem;
  private final ExternalIntentHandler mExternalIntentHandler;
  private final LaunchablesUiUtil mLaunchablesUiUtil;
  private final IconViewRenderer mIconViewRenderer;

  private LaunchablesFragment mLaunchables;
  private LaunchablesPager mLaunchablesPager;
  private CellLayout mAppsCellLayout;
  private TextView mAppsTextView;
  private SearchBar mSearchBar;

  public AppsPageView(Context context) {
    this(context, null);
  }

  public AppsPageView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public AppsPageView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    FbInjector injector = FbInjector.get(context);
    mSpringSystem = injector.getInstance(SpringSystem.class);
    mExternalIntentHandler = injector.getInstance(ExternalIntentHandler.class);
    mLaunchablesUiUtil = injector.getInstance(LaunchablesUiUtil.class);
    mIconViewRenderer = injector.getInstance(IconViewRenderer.class);

    // Views that extend ViewGroup skip onDraw by default; without this the clipping in onDraw
    // would never run.
    setWillNotDraw(false);
  }

  @Override
  protected void onFinishInflate() {
    mSearchBar = (SearchBar) findViewById(R.id.search_bar);
    mAppsTextView = (TextView) findViewById(R.id.title);
    mAppsCellLayout = (CellLayout) findViewById(R.id.launchables_apps_cell_layout);
  }

  @Override
  protected void onDraw(Canvas canvas) {
    // Clips drawing to the area above the fragment's menu position. This dereferences
    // mLaunchables, so it fails if the view draws before setup.
    canvas.clipRect(0, 0, getWidth(), mLaunchables.getMenuPosition());
    super.onDraw(canvas);
  }

  public CellLayout getCellLayout() {
    return mAppsCellLayout;
  }

  @Nullable
  public View getSelectedCell() {
    // The cell layout's tag carries a CellInfo; the result is null when there is no tag or the tag
    // has no cell.
    CellLayout.CellInfo cellInfo = (CellLayout.CellInfo) mAppsCellLayout.getTag();
    return cellInfo != null && cellInfo.cell != null ? cellInfo.cell : null;
  }

  /**
   * Requires onFinishInflate to have run, since it uses mSearchBar and mAppsCellLayout.
   */
  public void setup(LaunchablesFragment launchables) {
    mLaunchables = launchables;
    mLaunchablesPager = launchables.getPager();

    final ImageButton searchButton = (ImageButton) mSearchBar.findViewById(R.id.search_button);
    searchButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        onClickSearchButton(view);
      }
    });

    final ImageButton voiceButton = (ImageButton) mSearchBar.findViewById(R.id.voice_button);
    voiceButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View view) {
        onClickVoiceButton(view);
      }
    });

    mAppsCellLayout.setup(
        new DropTarget.DragEnforcer(mLaunchables),
        mSpringSystem,
        CellLayout.CellArrangement.FREEFORM);
  }

  public void buildPageView(List<ApplicationInfo> apps, int countX) {
    // Indexes the current children by their ApplicationInfo tag so icons for apps still present
    // are reused rather than inflated again. Every child must be an IconView, and a later child
    // with an equal tag replaces an earlier one in the map.
    Map<ApplicationInfo, IconView> applications = Maps.newHashMap();
    for (int i = 0; i < mAppsCellLayout.getChildCount(); i++) {
      IconView child = (IconView) mAppsCellLayout.getChildAt(i);
      applications.put((ApplicationInfo) child.getTag(), child);
    }

    // Children are detached here and re-added in the loop below, so only icons whose info is still
    // in apps come back.
    mAppsCellLayout.removeAllViews();

    // Ceiling division gives the row count: 10 apps with countX 4 gives (10 + 3) / 4 = 3 rows. An
    // empty list gives 0 rows, and countX 0 throws ArithmeticException.
    final int countY = (apps.size() + countX - 1) / countX;

    final CellLayout cellLayout = mAppsCellLayout;
    cellLayout.setGridSize(countX, countY);

    final ViewGroup.LayoutParams layoutParams = cellLayout.getLayoutParams();
    // The page height is recomputed from the row count so the layout grows or shrinks with the
    // number of apps.
    layoutParams.height = mLaunchables.getPagerAppsContentHeight(countY);
    cellLayout.setLayoutParams(layoutParams);

    int countTemp = 0;
    for (ApplicationInfo info : apps) {
      // Cells fill row-major: index 5 with countX 4 lands at x = 1, y = 1.
      final int x = countTemp % countX;
      final int y = countTemp / countX;

      IconView icon = applications.get(info);
      if (icon == null) {
        addApplicationIconView(cellLayout, info, x, y);
      } else {
        // A reused icon is re-rendered so its title, bitmap and style match the latest info.
        mIconViewRenderer.renderApplicationIconView(icon, info);
        cellLayout.addViewAt(icon, -1, x, y, true);
      }

      countTemp++;
    }

    // Drops the references to old views that were not reused.
    applications.clear();
  }

  public void setShowSearchBar(boolean show) {
    // The title and the search bar are shown alternately, never both.
    mAppsTextView.setVisibility(show ? View.GONE : View.VISIBLE);
    mSearchBar.setVisibility(show ? View.VISIBLE : View.GONE);
  }

  public IconView addApplicationIconView(
      CellLayout cellLayout, ApplicationInfo info, int x, int y) {

    // A null convertView makes the renderer inflate a fresh view.
    final IconView icon = mIconViewRenderer.renderApplicationIconView(null /* convertView */, info);
    // The tag is what buildPageView keys on when it reuses this view on the next rebuild.
    icon.setTag(info);
    icon.setId(0);
    cellLayout.addViewAt(icon, -1, x, y, true);
    return icon;
  }

  public void onClickSearchButton(View v) {
    // Delegates to the host activity's own search handling.
    mLaunchables.getActivity().onSearchRequested();
  }

  /**
   * Starts a voice web search, preferring the global search activity's package when known,
   * and falling back to any handler of the intent.
   */
  public void onClickVoiceButton(View v) {
    Activity a = mLaunchables.getActivity();
    try {
      SearchManager searchManager = (SearchManager) getContext().getSystemService(
          Context.SEARCH_SERVICE);
      ComponentName searchableComponent = null;
      // The global search activity can only be queried from API level 16; on older versions the
      // intent stays unrestricted.
      if (ApiVersionCheckHelper.isAtLeastApiLevel16()) {
        searchableComponent = CompatApiLevel16.getGlobalSearchActivityFromSearchManager(searchManager);
      }
      
      Intent searchIntent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
      // The intent is launched through the view's context, so it is started as a new task.
      searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      if (searchableComponent != null) {
        searchIntent.setPackage(searchableComponent.getPackageName());
      }
      mExternalIntentHandler.launchExternalIntent(searchIntent, getContext());
      // The fade transition is applied only when the first launch succeeds.
      a.overridePendingTransition(R.anim.fade_in_fast, R.anim.fade_out_fast);
    } catch (ActivityNotFoundException e) {
      Intent intent = new Intent(RecognizerIntent.ACTION_WEB_SEARCH);
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        mExternalIntentHandler.launchExternalIntent(intent, getContext());
      } catch (ActivityNotFoundException e2) {
        // A second failure is logged and swallowed, so the click does nothing rather than
        // crashing.
        BLog.e(AppsPageView.TAG, "Unable to launch. tag=onClickVoiceButton intent=" + intent, e);
      }
    }
  }
}
