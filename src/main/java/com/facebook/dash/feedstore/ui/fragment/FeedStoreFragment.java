/*
 * Hosts a horizontal pager of feed cards that slides in from the right on a spring, lets the user
 * flip cards, and commits changes when Done is pressed. onCreate gets dependencies and builds the
 * slide spring, and onCreateView inflates the layout with its content hidden. reveal, optionally
 * after loadAppFeedConfigAndReview has fetched config in the background, waits for the first
 * layout to size and build the pager, then slides the cards in. Done commits the manager's changes
 * and slides the cards out, and once the spring rests at 0 the screen exits. The flags
 * mFirstSetup, mDoneButtonDisabled and mRevealCardIndex are shared by these paths and decide what
 * each step does.
 */
package com.facebook.dash.feedstore.ui.fragment;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.facebook.R;
import com.facebook.analytics.AnalyticsLogger;
import com.facebook.base.BuildConstants;
import com.facebook.base.fragment.FbFragment;
import com.facebook.common.executors.AndroidThreadUtil;
import com.facebook.common.executors.DefaultExecutorService;
import com.facebook.content.SecureContextHelper;
import com.facebook.dash.annotation.DashFeedStoreNuxExitPoint;
import com.facebook.dash.common.ui.custompageindicator.CustomPageIndicator;
import com.facebook.dash.feedstore.analytics.DashFeedStoreActionEvents;
import com.facebook.dash.feedstore.analytics.DashFeedStoreSyncEvents;
import com.facebook.dash.feedstore.model.DashAppFeedConfigLoader;
import com.facebook.dash.feedstore.model.DashAppFeedManager;
import com.facebook.dash.feedstore.model.FeedStoreCardConfig;
import com.facebook.dash.feedstore.ui.FeedStoreCard;
import com.facebook.dash.feedstore.ui.FeedStoreOnTouchListener;
import com.facebook.dash.feedstore.ui.activity.DashFeedStoreActivity;
import com.facebook.debug.log.BLog;
import com.facebook.inject.FbInjector;
import com.facebook.pager.PagerViewController;
import com.facebook.pager.PagerViewControllerListener;
import com.facebook.pager.PagerViewDataAdapter;
import com.facebook.pager.PagerViewItemFactory;
import com.facebook.pager.renderers.standard.StandardPagerViewRenderer;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringConfig;
import com.facebook.springs.SpringSystem;
import com.facebook.springs.SpringUtil;
import com.google.common.util.concurrent.ListenableFuture;
import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Fragment where the feed store UI is set up
 * It consists of a "Done" button and of a PagerViewController set up with FeedStoreCard
 * This is responsible for loading the app feed data from the AppFeed manager.
 */
public class FeedStoreFragment extends FbFragment {
  /**
   * Sentinel meaning no card should be jumped to; goToRevealedCardIndex ignores this value.
   */
  public static final int UNSET_CARD_INDEX = -1;

  private static final String TAG = FeedStoreFragment.class.getSimpleName();

  // Spring system related
  private SpringSystem mSpringSystem;
  private FeedStoreSpringListener mSpringListener;
  /**
   * Drives the slide spring, whose value runs from 0 (cards pushed off to the right) to 1 (cards
   * in place).
   */
  private static final SpringConfig CARD_SLIDE_SPRING_CONFIG = SpringConfig.fromQcTensionAndFriction(
      40.0,
      7.0);
  /**
   * Used for both rest thresholds of the slide spring, so onSpringAtRest fires once speed and
   * displacement both drop below it.
   */
  private static final double SPRING_THRESHOLD = 0.01;
  private Spring mCardSlideSpring;

  // Pager related
  private StandardPagerViewRenderer<FeedStoreCardConfig, FeedStoreCard> mFeedStoreRenderer;
  private PagerViewController mAppFeedStorePagerController;
  private static final SpringConfig PAGER_SPRING_CONFIG = SpringConfig.fromQcTensionAndFriction(
      70.0,
      11.0);
  /**
   * Page width is 1.1 times the card's scaled front width, which leaves a gutter between
   * neighbouring cards.
   */
  private static final float PAGE_GUTTER_WIDTH_MULTIPLIER = 1.1f;
  /**
   * Flip progress at which the dimming starts, 0 is the start of the flipping
   */
  private static final float MIN_DIMMING_THRESHOLD = 0.25f;
  /**
   * Dimming reached at full flip progress; onCardFlipping scales linearly up to it from
   * MIN_DIMMING_THRESHOLD.
   */
  private static final float MAX_DIMMING_ALPHA = 0.5f;
  PagerViewDataAdapter<FeedStoreCardConfig> mPagerViewControllerAdapter;

  // View references
  private ViewGroup mAppFeedStoreContainer;
  private ViewGroup mContentContainer;
  private ViewGroup mPagerContainer;
  private FrameLayout mUsageDescriptionContainer;
  private FrameLayout mDoneButtonContainer;
  private CustomPageIndicator mPagesIndicator;
  /**
   * True when no service is enabled; while set, no flip or settle event can re-enable Done.
   */
  private boolean mDoneButtonDisabled;
  private View mDoneButton;
  private View mLoadingSpinner;
  
  // App references
  private DashAppFeedManager mDashAppFeedManager;
  private DashAppFeedConfigLoader mDashAppFeedConfigLoader;
  private AnalyticsLogger mAnalyticsLogger;
  private SecureContextHelper mSecureContextHelper;
  private ComponentName mFeedStoreNuxExitPointComponent;
  private AndroidThreadUtil mAndroidThreadUtil;
  private ExecutorService mBackgroundExecutorService;
  

  // Reveal state transition related
  private static final long SLIDE_IN_DELAY_MS = 750;
  /**
   * Upper bound on waiting for the config fetch; after it expires the cards are revealed anyway.
   */
  private static final int APPFEED_CONFIG_FETCH_TIMEOUT_MS = 5000;

  /**
   * Guards the one-time pager build, which needs measured view sizes and so waits for the first
   * global layout.
   */
  private boolean mFirstSetup = false;
  private int mFragmentWidth;
  /**
   * Card to show after the next reveal; set back to UNSET_CARD_INDEX once it has been used.
   */
  private int mRevealCardIndex;
  private Handler mSlideInHandler;
  private Runnable mSlideInRunnable;

  // Exit transition related
  private WeakReference<OnFinishListener> mOnFinishListenerRef = null;

  /**
   * Spring listener, used for animating cards slide in and out
   */
  private class FeedStoreSpringListener extends SimpleSpringListener {
    @Override
    public void onSpringUpdate(Spring spring) {
      float value = (float) spring.getCurrentValue();
      // Stash distance is the fragment width plus the pager's current scroll offset, so hidden
      // cards are pushed right by that whole amount whatever page is selected.
      float stashWidth = mFragmentWidth + mAppFeedStorePagerController.getCurrentOffset();
      // Maps value 1 to translation 0 and value 0 to stashWidth; e.g. width 1080, offset 0, value
      // 0.5 gives a translation of 540.
      double mappedValue = SpringUtil.mapValueFromRangeToRange(value, 0, 1, stashWidth, 0);
      ViewHelper.setTranslationX(mPagerContainer, (float) mappedValue);

      // Redraws the root container so the moved pager shows at once.
      mAppFeedStoreContainer.invalidate();
    }

    @Override
    public void onSpringAtRest(Spring spring) {
      // Only a rest at 0, meaning fully slid out, ends the screen; coming to rest at 1 after a
      // slide-in does nothing.
      if (mCardSlideSpring.getCurrentValue() == 0) {
        onFinishCardSlideOut();
      }
    }
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    FbInjector injector = getInjector();

    mSpringSystem = injector.getInstance(SpringSystem.class);
    // Created once per fragment; its listener is attached in onCreateView and removed in
    // onDestroy.
    mCardSlideSpring = mSpringSystem.createSpring()
        .setRestSpeedThreshold(SPRING_THRESHOLD)
        .setRestDisplacementThreshold(SPRING_THRESHOLD)
        .setSpringConfig(CARD_SLIDE_SPRING_CONFIG);
    mSpringListener = new FeedStoreSpringListener();

    mDashAppFeedManager = injector.getInstance(DashAppFeedManager.class);
    mAnalyticsLogger = injector.getInstance(AnalyticsLogger.class);
    mSecureContextHelper = injector.getInstance(SecureContextHelper.class);
    mFeedStoreNuxExitPointComponent =
        injector.getInstance(ComponentName.class, DashFeedStoreNuxExitPoint.class);
    mDashAppFeedConfigLoader = injector.getInstance(DashAppFeedConfigLoader.class);
    mAndroidThreadUtil = injector.getInstance(AndroidThreadUtil.class);
    mBackgroundExecutorService =
        injector.getInstance(ExecutorService.class, DefaultExecutorService.class);

    // The handler delays slideCardsIn; reveal and slideCardsOut clear its pending posts so a stale
    // slide-in cannot run.
    mSlideInHandler = new Handler();
    mSlideInRunnable = new Runnable() {
      @Override
      public void run() {
        slideCardsIn();
      }
    };
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (mSpringListener != null && mCardSlideSpring != null) {
      mCardSlideSpring.removeListener(mSpringListener);
    }

    if (mFeedStoreRenderer != null) {
      mFeedStoreRenderer.destroy();
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final ViewGroup rootView =
        (ViewGroup) inflater.inflate(R.layout.app_feed_store_fragment, container, false);
    mAppFeedStoreContainer = rootView;
    // Content stays invisible until the cards are revealed
    mContentContainer = (ViewGroup) rootView.findViewById(R.id.app_feed_store_content_container);
    ViewHelper.setAlpha(mContentContainer, 0);
    mDoneButtonContainer = (FrameLayout) rootView.findViewById(R.id.done_button_container);
    // The foreground overlay starts transparent; onCardFlipping raises its alpha to dim this area
    // while a card flips.
    mDoneButtonContainer.getForeground().setAlpha(0);
    mDoneButton = mDoneButtonContainer.findViewById(R.id.done_button);
    mDoneButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Changes are committed before the slide-out starts, not when the animation ends.
        mDashAppFeedManager.commitChanges();
        slideCardsOut();
      }
    });
    mDoneButtonDisabled = false;

    mPagerContainer = (ViewGroup) rootView.findViewById(R.id.app_feed_pager_container);
    mUsageDescriptionContainer = (FrameLayout) rootView.findViewById(R.id.usage_description_container);
    mUsageDescriptionContainer.getForeground().setAlpha(0);
    mLoadingSpinner = rootView.findViewById(R.id.app_feed_store_loading_spinner);
    // Hidden until loadAppFeedConfigAndReview shows it during the background fetch.
    mLoadingSpinner.setVisibility(View.GONE);

    // The spring is only moved after first setup, which is when the pager controller read by the
    // listener exists.
    mCardSlideSpring.addListener(mSpringListener);

    mPagesIndicator = (CustomPageIndicator) rootView.findViewById(R.id.pages_indicator);

    return rootView;
  }

  /**
   * Set a touch listener on the root view containing all the fragments views.
   */
  private void setTouchListener() {
    // Needs the pager controller and renderer, so it must run after setupAppFeedStorePager, as
    // firstSetupAppFeedStore does.
    FeedStoreOnTouchListener onTouchListener = new FeedStoreOnTouchListener(mAppFeedStoreContainer.getContext(),
        mAppFeedStorePagerController,
        mFeedStoreRenderer,
        mPagerContainer);
    mAppFeedStoreContainer.setOnTouchListener(onTouchListener);
  }

  /**
   * Set up the pager and supporting components (essentially the pager adapter)
   */
  private void setupAppFeedStorePager(
      final ViewGroup container,
      Spring spring,
      int pagerWidth,
      int pagerHeight) {
    mPagerViewControllerAdapter = new PagerViewDataAdapter<FeedStoreCardConfig>();
    mPagerViewControllerAdapter.setData(mDashAppFeedManager.loadAppFeedData());

    final WebView authorisationWebView = (WebView) mAppFeedStoreContainer.findViewById(R.id.authorisation_webview);
    WebSettings webSettings = authorisationWebView.getSettings();
    // Stops the authorisation web view, which is shared by every card, from storing form data and
    // passwords.
    webSettings.setSaveFormData(false);
    webSettings.setSavePassword(false);
    final ProgressBar authorisationProgressBar = (ProgressBar) mAppFeedStoreContainer.findViewById(R.id.authorisation_webview_progressbar);

    // The factory links each card back to this fragment and hands all cards the same web view and
    // progress bar.
    mFeedStoreRenderer = new StandardPagerViewRenderer<FeedStoreCardConfig, FeedStoreCard>(
        container,
        new PagerViewItemFactory<FeedStoreCard>() {
          @Override
          public FeedStoreCard createPagerViewItem() {
            FeedStoreCard card = new FeedStoreCard(container.getContext());
            card.setFeedStoreFragment(FeedStoreFragment.this);
            card.setAuthorisationViews(authorisationWebView, authorisationProgressBar);
            return card;
          }
        },
        1);
    mAppFeedStorePagerController =
        new PagerViewController<FeedStoreCardConfig>(
            mPagerViewControllerAdapter,
            mFeedStoreRenderer,
            spring,
            PAGE_GUTTER_WIDTH_MULTIPLIER * (pagerWidth * FeedStoreCard.FRONT_SIDE_SCALE_FACTOR),
            pagerHeight,
            5,
            0,
            false);
    // Strict mode is turned on only in beta builds.
    mAppFeedStorePagerController.setStrictModeEnabled(BuildConstants.isBetaBuild());
    mAppFeedStorePagerController.addListener(new PagerViewControllerListener() {

      @Override
      public void onScrollStateChanged(
          PagerViewController pagerViewController,
          PagerViewController.ScrollState priorScrollState) {
      }

      @Override
      public void onStartReached(PagerViewController pagerViewController) {
      }

      @Override
      public void onPageSelected(
          PagerViewController pagerViewController,
          int priorSelectedRawPosition,
          int priorSelectedWrappedPosition,
          Object priorSelectedObject) {
        // Brings the newly selected card to the front and reports a SelectCard event with its
        // service type.
        FeedStoreCard view = (FeedStoreCard) mFeedStoreRenderer.getCurrentView();
        if (view != null) {
          view.bringToFrontWithBugFix();
          String eventMsg = "SelectCard " + view.getServiceType();
          BLog.d(TAG, "AnalyticsLog: " + eventMsg);
          mAnalyticsLogger.reportCoreEvent(
              new DashFeedStoreActionEvents.SelectCard(view.getServiceType()));
        }
      }

      @Override
      public void onEndReached(PagerViewController pagerViewController) {
      }

      @Override
      public void onFlingToPriorPage(PagerViewController pagerViewController) {
        // A fling in either direction settles the cards the same way.
        settleDown();
      }

      @Override
      public void onFlingToNextPage(PagerViewController pagerViewController) {
        settleDown();
      }

      // Walks the active cards in order, turns the first one that is flipping or not resting on
      // its front back to its front, and stops there; Done is then re-enabled unless no service is
      // enabled.
      private void settleDown() {
        List<FeedStoreCard> cardList = mFeedStoreRenderer.getAllActiveViews();
        int count = cardList.size();
        for (int i = 0; i < count; i++) {
          FeedStoreCard card = cardList.get(i);
          // Turn the first card that is flipping or not resting on its front to the front
          if (card.isPlayingFlipAnimation()) {
            card.animateCardToShowFront();
            break;
          } else if (!card.isAtRestShowingFront()) {
            card.animateCardToShowFront();
            break;
          }
        }
        mDoneButton.setEnabled(!mDoneButtonDisabled);
      }

      @Override
      public void onScrollOffsetChanged(
          PagerViewController pagerViewController,
          float priorOffset) {
        List<FeedStoreCard> cardList = mFeedStoreRenderer.getAllActiveViews();
        FeedStoreCard focusedFlippingCard = null;
        int size = cardList.size();
        // After the loop i is the index of the flipping card; if none is found it ends at size,
        // but it is then unused since focusedFlippingCard stays null.
        int i = -1;
        // Find the one, that is currently being flipped
        for (i = 0; i < size; i++) {
          FeedStoreCard card = cardList.get(i);
          if (card.isFlipping()) {
            focusedFlippingCard = card;
            break;
          }
        }

        float offset = pagerViewController.getCurrentOffset();
        float pageWidth = pagerViewController.getPageWidth();
        // Calculate flipping progress and apply to the card, which is gaining focus
        if (focusedFlippingCard != null) {
          // Progress is 1 at that card's own page and 0 one page later; e.g. pageWidth 600, i 2,
          // offset 1350 gives 1 - 150/600 = 0.75.
          float progressFliping = 1 - ((offset - i * pageWidth) / pageWidth);
          focusedFlippingCard.onScrollRotate(progressFliping);
        }

        // For ui pager indicator
        int cursor = pagerViewController.getCurrentRawDataIndex();

        // When the offset is still before the cursor page's start, the page being scrolled from is
        // the previous one; e.g. cursor 3, pageWidth 600, offset 1700 gives cursor 2.
        if (offset < (cursor * pageWidth)) {
          cursor--;
        }

        // Clamps cursor and offset into the card range, then makes offset relative to the cursor
        // page; continuing the example, 1700 - 1200 = 500, a fraction of 0.83.
        cursor = Math.min(Math.max(cursor, 0), size - 1);
        offset = Math.min(Math.max(offset, 0), (size - 1) * pageWidth) - cursor * pageWidth;

        float fractionOffset = offset / pageWidth;
        mPagesIndicator.onPageScrolled(cursor, fractionOffset, (int)offset);
      }

    });

    mFeedStoreRenderer.getCurrentView().bringToFrontWithBugFix();

    // One listener is shared by all active cards; mCardArray is a reused buffer that is refilled
    // on each call.
    FeedStoreCard.OnCardFlipListener listener = new FeedStoreCard.OnCardFlipListener() {
      private ArrayList<FeedStoreCard> mCardArray = new ArrayList<FeedStoreCard>();

      @Override
      public void onCardFlipping(FeedStoreCard card, float progress) {
        // Progress under 0.25 returns early and leaves the current dimming as it is.
        if (progress < MIN_DIMMING_THRESHOLD) {
          return;
        }

        List<FeedStoreCard> cardList = mFeedStoreRenderer.getAllActiveViews();
        int index = 0;
        int count = 0;
        // e.g. progress 0.625 gives 0.5 * (0.375 / 0.75) = 0.25.
        float dimmingAlpha =
            MAX_DIMMING_ALPHA * ((progress - MIN_DIMMING_THRESHOLD) / (1 - MIN_DIMMING_THRESHOLD));
        dimmingAlpha = Math.min(1, Math.max(0, dimmingAlpha));
        mCardArray.clear();
        for (FeedStoreCard c : cardList) {
          mCardArray.add(c);
          if (c == card) {
            index = count;
          }
          count++;
        }

        // Only the direct neighbours darken; index stays 0 when the card is not among the active
        // views.
        if (index > 0) {
          mCardArray.get(index - 1).darken(dimmingAlpha);
        }

        if (index < count - 1) {
          mCardArray.get(index + 1).darken(dimmingAlpha);
        }

        // Turns the 0..1 alpha into a 0..255 drawable alpha; e.g. 0.25 becomes 63.
        int dimmingAlphaByte = (int)(255 * dimmingAlpha);
        mUsageDescriptionContainer.getForeground().setAlpha( dimmingAlphaByte);
        mDoneButtonContainer.getForeground().setAlpha(dimmingAlphaByte);
      }

      @Override
      public void onCardFlippingToBack() {
        // Done is off while a card shows its back and comes back on when it returns to its front,
        // unless no service is enabled.
        mDoneButton.setEnabled(false);
      }

      @Override
      public void onCardFlippingToFront() {
        mDoneButton.setEnabled(!mDoneButtonDisabled);
      }
    };
    List<FeedStoreCard> cardList = mFeedStoreRenderer.getAllActiveViews();
    for (FeedStoreCard card : cardList) {
      card.setOnCardFlipListener(listener);
    }

    mPagesIndicator.setup(cardList.size());
  }
  
  /**
   * A request to disable always applies, but a request to enable still yields to
   * mDoneButtonDisabled.
   */
  public void setDoneButtonEnabled(boolean enable) {
    if (!enable) {
      mDoneButton.setEnabled(false);
    } else {
      mDoneButton.setEnabled(!mDoneButtonDisabled);
    }
  }

  private void goToRevealedCardIndex(int index, boolean animated) {
    // Does nothing before the pager exists or when given UNSET_CARD_INDEX.
    if (mAppFeedStorePagerController != null && index != UNSET_CARD_INDEX) {
      if (animated) {
        mAppFeedStorePagerController.goToRawPage(index, 0f);
      } else {
        mAppFeedStorePagerController.goToRawPageWithoutAnimation(index);
      }

      // Reset index now that we've used it
      mRevealCardIndex = UNSET_CARD_INDEX;
      // After navigating, re-checks services, which may show a toast and disable Done.
      checkHasEnabledService();
    }
  }

  private void firstSetupAppFeedStore() {
    if (!mFirstSetup) {
      mPagerContainer = (ViewGroup) mAppFeedStoreContainer.findViewById(R.id.app_feed_pager_container);

      mFragmentWidth = mAppFeedStoreContainer.getWidth();

      // Pager container height keeps the aspect ratio of the fragment
      final int pagerContainerWidth = mPagerContainer.getWidth();
      // Keeps the fragment's aspect ratio; e.g. a 1080x1920 fragment with a 900-wide pager
      // container gives a height of 1600.
      final int pagerContainerHeight =
          (int)((((float)mAppFeedStoreContainer.getHeight()) / mAppFeedStoreContainer.getWidth()) * pagerContainerWidth);

      ViewGroup.LayoutParams layoutParams = mPagerContainer.getLayoutParams();
      layoutParams.height = pagerContainerHeight;
      mPagerContainer.setLayoutParams(layoutParams);

      // Starts off to the right by the full fragment width, matching slide spring value 0, and
      // pivots about its centre.
      ViewHelper.setTranslationX(mPagerContainer, mFragmentWidth);
      ViewHelper.setPivotX(mPagerContainer, pagerContainerWidth / 2.0f);
      ViewHelper.setPivotY(mPagerContainer, pagerContainerHeight / 2.0f);
      ViewHelper.setAlpha(mPagerContainer, 1);

      // Separate spring for pager scrolling, with looser rest thresholds than the slide spring.
      Spring spring = mSpringSystem.createSpring();
      spring.setSpringConfig(PAGER_SPRING_CONFIG);
      spring.setRestDisplacementThreshold(0.5);
      spring.setRestSpeedThreshold(1);
      setupAppFeedStorePager(mPagerContainer, spring, pagerContainerWidth, pagerContainerHeight);

      setTouchListener();

      // Set only after the pager is built; reveal relies on it to skip waiting for layout.
      mFirstSetup = true;
    }
  }

  /**
   * Check whether at least one service is enabled and disable Done button if none
   */
  public boolean checkHasEnabledService() {
    // Returns true and changes nothing when the manager is missing or the fragment is not resumed;
    // otherwise it shows a toast and half-fades Done when no service is enabled.
    if (mDashAppFeedManager != null && isResumed()) {
      if (!mDashAppFeedManager.hasEnabledService()) {
        Toast.makeText(getContext(), R.string.feed_store_no_app_enable,
            Toast.LENGTH_LONG).show();
        mDoneButtonDisabled = true;
      } else {
        mDoneButtonDisabled = false;
      }
      mDoneButton.setEnabled(!mDoneButtonDisabled);
      ViewHelper.setAlpha(mDoneButton, mDoneButtonDisabled ? 0.5f : 1.0f);
      return !mDoneButtonDisabled;
    }

    return true;
  }
  

  private void slideCardsOut() {
    // Does nothing before first setup; any pending slide-in is cancelled first.
    if (mFirstSetup) {
      mSlideInHandler.removeCallbacksAndMessages(null);
      if (mCardSlideSpring.getCurrentValue() != 0) {
        mCardSlideSpring.setEndValue(0);
      } else {
        // At 0 the spring will not move, so no rest callback would come; the exit is run directly.
        onFinishCardSlideOut();
      }
    }
  }

  /**
   * If the activity was opened from the NUX (a boolean extra on its first intent), it starts the
   * exit-point component, reports ExitNux and finishes; otherwise it calls the finish listener, or
   * finishes the activity when there is none.
   */
  private void onFinishCardSlideOut() {
    Activity activity = getActivity();
    if (activity != null && activity instanceof DashFeedStoreActivity) {
      Intent firstIntent = ((DashFeedStoreActivity) activity).getFirstIntent();
      if (firstIntent != null && 
          firstIntent.getBooleanExtra("OPEN_FROM_NUX_TYPE_EXTRA", false)) {
        mSecureContextHelper.startInternalActivity(
            new Intent().setComponent(mFeedStoreNuxExitPointComponent), getContext());
        String eventMsg = "ExitNux";
        BLog.d(TAG, "AnalyticsLog: " + eventMsg);
        mAnalyticsLogger.reportCoreEvent(new DashFeedStoreActionEvents.ExitNux());
        activity.finish();
        return;
      }
    }

    OnFinishListener listener = getOnFinishListener();
    if (listener != null) {
      listener.onFinishAndRemoveFromRecents();
    } else if (activity != null) {
      activity.finish();
    }
  }

  @Nullable
  private OnFinishListener getOnFinishListener()  {
    // Held weakly, so this is null when no listener was set or it has been collected.
    return mOnFinishListenerRef != null ? mOnFinishListenerRef.get() : null;
  }

  public void setOnFinishListener(OnFinishListener listener) {
    mOnFinishListenerRef = new WeakReference<OnFinishListener>(listener);
  }

  public interface OnFinishListener {
    void onFinishAndRemoveFromRecents();
  }

  /**
   * Animates the slide spring to 1, then pages to the requested card with animation.
   */
  private void slideCardsIn() {
    if (mCardSlideSpring.getCurrentValue() != 1) {
      mCardSlideSpring.setEndValue(1);
    }
    goToRevealedCardIndex(mRevealCardIndex, true);
    // goToRevealedCardIndex clears the index only when it navigates; this also clears it when the
    // pager is missing or the index was unset.
    mRevealCardIndex = UNSET_CARD_INDEX;
  }

  public void hide() {
    slideCardsOut();
  }

  /**
   * @param cardIndex The card index that will be shown
   */
  public void reveal(final boolean animate, final int cardIndex) {
    // Before first setup the sizes are unknown, so it waits for one global layout, removes the
    // listener so it runs only once, builds the pager and calls reveal again, which then takes the
    // other branch.
    if (!mFirstSetup) {
      mAppFeedStoreContainer.getViewTreeObserver().addOnGlobalLayoutListener(
          new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
              mAppFeedStoreContainer.getViewTreeObserver().removeGlobalOnLayoutListener(this);
              firstSetupAppFeedStore();
              reveal(animate, cardIndex);
            }
          });
    } else {
      // On the animated path the slide-in starts 750 ms later, and only the latest reveal's post
      // is kept.
      ViewHelper.setAlpha(mContentContainer, 1.0f);
      mRevealCardIndex = cardIndex;
      if (animate) {
        mSlideInHandler.removeCallbacksAndMessages(null);
        mSlideInHandler.postDelayed(mSlideInRunnable, SLIDE_IN_DELAY_MS);
      } else {
        // Without animation, the cards are put in place at once and the spring is marked at rest.
        mCardSlideSpring.setCurrentValue(1);
        mCardSlideSpring.setAtRest();
        goToRevealedCardIndex(mRevealCardIndex, false);
      }
    }
  }

  /**
   * Shows the spinner and runs the config loader on a background executor, waiting up to 5
   * seconds. Timeouts and any other exceptions are only logged and reported, and in every case the
   * spinner is hidden and reveal runs on the UI thread.
   */
  public void loadAppFeedConfigAndReview(final boolean animate, final int cardIndex) {
    // Fetch the appfeed config in the background, then reveal the cards
    mLoadingSpinner.setVisibility(View.VISIBLE);
    mBackgroundExecutorService.submit(new Runnable() {
      public void run() {
        ListenableFuture<Void> configFuture = mDashAppFeedConfigLoader.run();
        try {
          BLog.i(TAG, "Fetching appfeed config in feed store.");
          // Blocks only the background thread, never the UI thread.
          configFuture.get(APPFEED_CONFIG_FETCH_TIMEOUT_MS, TimeUnit.MILLISECONDS);
          mAnalyticsLogger.reportCoreEvent(
              new DashFeedStoreSyncEvents.InitLoadConfigSuccess());
        } catch (Exception e) {
          BLog.e(TAG, "Failed to fetch appfeed config", e);
          mAnalyticsLogger.reportCoreEvent(
              new DashFeedStoreSyncEvents.InitLoadConfigFailure("Exception: " + e));
        }

        // The spinner and the reveal touch views, so they run on the UI thread.
        mAndroidThreadUtil.runOnUiThread(new Runnable() {
          @Override
          public void run() {
            mLoadingSpinner.setVisibility(View.GONE);
            reveal(animate, cardIndex);
          }
        });
      }
    });
  }

  /**
   * Reloads configs and gives config i to active card i, each posted to that card's queue; the
   * config list must be at least as long as the active card list.
   */
  public void resetCards() {
    if (mFeedStoreRenderer != null) {
      List<FeedStoreCard> cards = mFeedStoreRenderer.getAllActiveViews();
      List<FeedStoreCardConfig> cardConfigs = mDashAppFeedManager.loadAppFeedData();

      int cardCount = cards.size();
      for (int i = 0; i < cardCount; i++) {
        final FeedStoreCard card = cards.get(i);
        final FeedStoreCardConfig cardConfig = cardConfigs.get(i);
        card.post(new Runnable() {

          @Override
          public void run() {
            card.setFeedStoreCardConfig(cardConfig);
            card.resetSizeAndPosition();
          }
        });
      }
    }
  }

  /**
   * Passes back presses to the current card; returns false when there is no renderer or card, so
   * the caller handles the press.
   */
  public boolean onBackPressed() {
    if (mFeedStoreRenderer != null) {
      FeedStoreCard view = (FeedStoreCard) mFeedStoreRenderer.getCurrentView();
      if (view != null) {
        return view.onBackPressed();
      }
    }
    return false;
  }
}
