package com.facebook.dash.feedstore.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.facebook.R;
import com.facebook.analytics.AnalyticsLogger;
import com.facebook.common.util.StringUtil;
import com.facebook.content.SafeOAuthUrl;
import com.facebook.content.SecureWebViewHelper;
import com.facebook.dash.appfeedmodel.FeedServiceType;
import com.facebook.dash.feedstore.analytics.DashFeedStoreActionEvents;
import com.facebook.dash.feedstore.analytics.DashOAuthEvents;
import com.facebook.dash.feedstore.model.AppFeedServiceStatusListener;
import com.facebook.dash.feedstore.model.AppFeedStatus;
import com.facebook.dash.feedstore.model.DashAppFeedManager;
import com.facebook.dash.feedstore.model.FeedStoreCardConfig;
import com.facebook.dash.feedstore.ui.fragment.FeedStoreFragment;
import com.facebook.debug.log.BLog;
import com.facebook.inject.FbInjector;
import com.facebook.pager.renderers.standard.PagerViewItem;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringConfig;
import com.facebook.springs.SpringSystem;
import com.facebook.widget.RoundedBitmapView;
import com.facebook.widget.text.CustomFontHelper;
import com.google.common.base.Objects;
import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.nineoldandroids.view.ViewHelper;

import java.lang.ref.WeakReference;

/**
 * View that displays FeedItem info for the FeedStore.
 */
public class FeedStoreCard extends PagerViewItem<FeedStoreCardConfig>
        implements CompoundButton.OnCheckedChangeListener, View.OnClickListener,
                   AppFeedServiceStatusListener {

    private static final String TAG = FeedStoreCard.class.getSimpleName();

    public static interface OnCardFlipListener {
        void onCardFlippingToBack();
        void onCardFlippingToFront();
        /**
         * fractionToBack runs from 0 with the front facing to 1 with the back facing, and falls
         * back toward 0 on the second half of the turn.
         */
        void onCardFlipping(FeedStoreCard card, float fractionToBack);
    }

    // Spring config
    private static final SpringConfig BACKGROUND_FADE_SPRING_CONFIG =
            SpringConfig.fromQcTensionAndFriction(40, 7);

    private static final SpringConfig CARD_FLIP_SPRING_CONFIG =
            SpringConfig.fromQcTensionAndFriction(40, 7);
    private static final SpringConfig CARD_ZOOM_CONFIG =
            SpringConfig.fromQcTensionAndFriction(40, 7);
    private static final SpringConfig CARD_FADE_TO_BROWSER_CONFIG =
            SpringConfig.fromQcTensionAndFriction(40, 7);
    private static final SpringConfig PROGRESSBAR_SPRING_CONFIG =
            SpringConfig.fromQcTensionAndFriction(40, 7);

    private enum AuthAnimationState {
        PAGER_SIZE,     // Card is at normal pager size
        SCALING_UP,     // Card is animating up to browser size
        FULL_SCREEN,    // Card is at browser size, not yet animated in to view
        SCALING_DOWN,   // Card is returning from browser size to pager size
        FADING_IN,      // Fading in the view of the page just loaded
        FADING_OUT      // Fading out the view of the page before returning to pager size
    }

    private enum FlipAnimState {
        IDLE_SHOWING_FRONT,     // At rest & facing front
        ROTATING_TO_BACK,       // Animating from front to back
        IDLE_SHOWING_BACK,      // At rest & facing back
        ROTATING_TO_FRONT,      // Animating from back to front
        FINGER_FLIPPING         // Animating in response to user pager/view scroll
    }

    private enum CardPosition {
        FRONT,
        BACK
    }

    // Card views
    private View mFront;
    private TextView mSubText;
    private ToggleButton mServiceEnabledBackCheckBox;
    private ToggleButton mServiceEnabledFrontCheckBox;
    private ImageView mReauthenticateIcon;
    private RoundedBitmapView mBackground;
    private TextView mExpireText;
    private TextView mTabToReconnectText;
    private TextView mLogoutButton;

    private ProgressBar mAuthenticationLoadingSpinner;
    private ProgressBar mAuthorisationWebViewProgressBar;

    // WeakReference to ensure we do not hold on to the activity context longer than
    // we need to.
    private WeakReference<Context> mContextWeakReference;
    private ColorDrawable mForeground = new ColorDrawable(Color.rgb(0, 0, 0));

    // Spring stuff
    private final SimpleSpringListener mCardZoomSpringListener;
    private final SimpleSpringListener mBackgroundFadeSpringListener;
    private final SimpleSpringListener mCardFlipSpringListener;
    private final SimpleSpringListener mWebViewFadeListener;
    private final SimpleSpringListener mProgressBarSpringListener;

    private Spring mCardZoomSpring;
    private Spring mBackgroundFadeSpring;
    private Spring mCardFlipSpring;
    private Spring mWebViewFadeSpring;
    private Spring mProgressBarSpring;

    private final SpringSystem mSpringSystem;
    private float mCameraDistanceScale;

    private boolean mIsAnimatingToShowFront;
    private float mCurrentFlipAngle = 0;

    private FeedStoreCardConfig mFeedStoreCardConfig;
    private DashAppFeedManager mDashAppFeedManager;
    private FeedStoreFragment mFeedStoreFragment;
    private AnalyticsLogger mAnalyticsLogger;
    private SecureWebViewHelper mSecureWebViewHelper;

    // Card flip views
    private View mBack;
    private ImageView mLogo;
    private TextView mServiceName;
    private OAuthWebViewClient mOAuthWebViewClient = new OAuthWebViewClient();

    // state variables
    private boolean mIsWebPageLoaded;
    private AuthAnimationState mAuthAnimationState = AuthAnimationState.PAGER_SIZE;
    private FlipAnimState mFlipAnimState = FlipAnimState.IDLE_SHOWING_FRONT;

    // Card that we are animating to to go to full screen authorization views.
    private WebView mAuthorisationWebView = null;
    /**
     * Runs when a page has not finished within WEB_PAGE_TIMEOUT_MS of starting: it stops loading,
     * returns to the pager and shows a toast.
     */
    private Runnable mWebPageTimeOutRunnable = new Runnable() {
        @Override
        public void run() {
            cancelLoadingWebPage();
            returnToPager();
            showFailedToLoadPageToast();
        }
    };

    private OnCardFlipListener mOnCardFlipListener = null;

    public static final float FRONT_SIDE_SCALE_FACTOR = 0.78571427f;
    /**
     * This is the scale at which the card covers the screen width, used as the zoom spring's end
     * scale.
     */
    private static float sCardToBrowserScaleFactor;
    /**
     * Overlay alpha for a hidden image (fully opaque) versus a shown image, where some of the
     * greyscale photo shows through.
     */
    private static final double OVERLAY_ALPHA_HIDE_IMAGE = 255.0;
    private static final double OVERLAY_ALPHA_SHOW_IMAGE = 204.0;
    private static final int OPAQUE_COLOR = 255;

    public FeedStoreCard(Context context) {
        this(context, null);
    }

    public FeedStoreCard(Context context, AttributeSet attributes) {
        this(context, attributes, 0);
    }

    public FeedStoreCard(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);

        // Context is needed for getting colors resources from Resources objects. Using a weak ref
        // ensures we don't leak memory if the Activity context is set on this View as the activity
        // may be destroyed during configuration changes so FeedStoreCard has to be prepared to
        // have its context (Activity instance) changed underneath it.
        mContextWeakReference = new WeakReference<Context>(context);
        FbInjector fbInjector = getInjector();
        LayoutInflater layoutInflater = fbInjector.getInstance(LayoutInflater.class);
        FrameLayout view = (FrameLayout) layoutInflater.inflate(R.layout.feed_store_card, this, false);
        view.setForeground(mForeground);
        // The black foreground starts fully transparent, so the card is not darkened until darken
        // is called with a higher value.
        darken(0);
        addView(view);

        mSpringSystem = fbInjector.getInstance(SpringSystem.class);
        mCameraDistanceScale = context.getResources().getDisplayMetrics().density;
        mDashAppFeedManager = fbInjector.getInstance(DashAppFeedManager.class);
        // The manager holds this card only through a weak reference, so registering does not keep
        // the card alive.
        mDashAppFeedManager.addListener(new WeakReference<AppFeedServiceStatusListener>(this));
        mAnalyticsLogger = fbInjector.getInstance(AnalyticsLogger.class);

        mServiceName = (TextView) findViewById(R.id.service_name);
        mSubText = (TextView) findViewById(R.id.sub_text);
        mLogo = (ImageView) findViewById(R.id.logo);
        mServiceEnabledFrontCheckBox = (ToggleButton) findViewById(R.id.activate_feed_button);
        mReauthenticateIcon = (ImageView) findViewById(R.id.reauthenticate_button);
        mBackground = (RoundedBitmapView) findViewById(R.id.card_background_photo);
        mExpireText = (TextView) findViewById(R.id.expired_text);
        mTabToReconnectText = (TextView) findViewById(R.id.tap_to_reconnect_text);
        mAuthenticationLoadingSpinner = (ProgressBar) findViewById(R.id.loading_spinner);
        mAuthenticationLoadingSpinner.setVisibility(GONE);

        // Initialise card flip spring
        mCardFlipSpring = mSpringSystem.createSpring().setSpringConfig(CARD_FLIP_SPRING_CONFIG);
        mCardFlipSpringListener = new CardFlipSpringListener();

        // Initialise background fade spring
        mBackgroundFadeSpring = mSpringSystem.createSpring();
        // Starts fully opaque (255) so no background image shows until one has loaded.
        mBackgroundFadeSpring.setSpringConfig(BACKGROUND_FADE_SPRING_CONFIG)
                .setOvershootClampingEnabled(true)
                .setEndValue(OVERLAY_ALPHA_HIDE_IMAGE)
                .setCurrentValue(OVERLAY_ALPHA_HIDE_IMAGE);
        mBackgroundFadeSpringListener = new BackgroundFadeSpringListener();

        // Initialise card zoom spring
        mCardZoomSpring = mSpringSystem.createSpring().setSpringConfig(CARD_ZOOM_CONFIG);
        mCardZoomSpringListener = new CardZoomSpringListener();

        // Initialise webview fade spring
        mWebViewFadeSpring = mSpringSystem.createSpring().setSpringConfig(CARD_FADE_TO_BROWSER_CONFIG)
                .setOvershootClampingEnabled(true)
                .setCurrentValue(0.0); // start invisible
        mWebViewFadeListener = new WebViewFadeListener ();

        // Initialise progress bar spring
        mProgressBarSpring = mSpringSystem.createSpring().setSpringConfig(PROGRESSBAR_SPRING_CONFIG)
                .setOvershootClampingEnabled(true)
                .setCurrentValue(0.0); // start invisible
        mProgressBarSpringListener = new ProgressBarSpringListener ();

        mSecureWebViewHelper = fbInjector.getInstance(SecureWebViewHelper.class);

        Resources resources = getResources();
        float portraitScreenWidth = resources.getDisplayMetrics().widthPixels;
        // A static value shared by all cards, recomputed by each constructor; for example, a 1080
        // px screen over an 840 px container gives about 1.286.
        sCardToBrowserScaleFactor = portraitScreenWidth /
                resources.getDimension(R.dimen.feed_store_pager_container_width);

        expandViewTouchArea(mServiceEnabledFrontCheckBox, 16f);
    }

    /**
     * Expands the touchable area of the given view by the given amount
     */
    private void expandViewTouchArea(final View view, final float dp) {
        // Only works if the view already has a parent View. The work is posted so the hit rect is
        // read after layout; 16 dp at density 2 expands each side by 32 px.
        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            View parentView = (View) parent;
            parentView.post(new Runnable() {
                @Override
                public void run() {
                    Rect bounds = new Rect();
                    view.getHitRect(bounds);
                    int bufferSize = (int) TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
                    bounds.inset(-bufferSize, -bufferSize);
                    TouchDelegate touchDelegate = new TouchDelegateWithVisibilityFix(bounds, view);
                    ((View) view.getParent()).setTouchDelegate(touchDelegate);
                }
            });
        }
    }

    /**
     * Darkens the card by applying a transparent dark overlay
     *
     * @param alpha - The alpha shade of the overlay to apply to the card
     */
    public void darken(float alpha) {
        // Alpha runs from 0 to 1 and maps to 0 to 255; for example, 0.5 gives 127.
        mForeground.setAlpha((int)(alpha * 255));
    }

    private void addAllSpringListeners() {
        mCardFlipSpring.addListener(mCardFlipSpringListener);
        mBackgroundFadeSpring.addListener(mBackgroundFadeSpringListener);
        mCardZoomSpring.addListener(mCardZoomSpringListener);
        mWebViewFadeSpring.addListener(mWebViewFadeListener);
        mProgressBarSpring.addListener(mProgressBarSpringListener);
    }

    private void removeAllSpringListeners() {
        mCardFlipSpring.removeListener(mCardFlipSpringListener);
        mBackgroundFadeSpring.removeListener(mBackgroundFadeSpringListener);
        mCardZoomSpring.removeListener(mCardZoomSpringListener);
        mWebViewFadeSpring.removeListener(mWebViewFadeListener);
        mProgressBarSpring.removeListener(mProgressBarSpringListener);
    }

    public void setFeedStoreFragment(FeedStoreFragment feedStoreFragment) {
        mFeedStoreFragment = feedStoreFragment;
    }

    public FeedServiceType getServiceType() {
        return mFeedStoreCardConfig == null ? null : mFeedStoreCardConfig.getServiceType();
    }

    public void setFeedStoreCardConfig(final FeedStoreCardConfig feedStoreCardConfig) {
        mFeedStoreCardConfig = feedStoreCardConfig;

        // Set views to default.
        mServiceName.setText(feedStoreCardConfig.getServiceName());
        feedStoreCardConfig.getLogo(new FeedStoreCardConfig.OnBitmapLoadedCallback() {
            @Override
            public void onBitmapLoaded(final Bitmap bitmap) {
                // Posting puts the bitmap onto the logo's message queue, which runs on the UI
                // thread.
                mLogo.post(new Runnable() {
                    @Override
                    public void run() {
                        mLogo.setImageBitmap(bitmap);
                    }
                });
            }
        }, getResources());

        // Must run before the updateAs* calls below, because setCheckboxStatus reaches
        // mServiceEnabledBackCheckBox, which is only assigned here.
        initialiseBack();

        if (isExpired()) {
            updateAsExpired();
        } else {
            if (isAuthorised()) {
                updateAsAuthorised();
            } else {
                updateAsNotAuthorised();
            }
        }
        mFront = findViewById(R.id.front);

        // reset scale to the front side scale if not in full screen mode.
        if (mAuthAnimationState != AuthAnimationState.FULL_SCREEN && mAuthAnimationState != AuthAnimationState.FADING_IN) {
            ViewHelper.setScaleX(this, FRONT_SIDE_SCALE_FACTOR);
            ViewHelper.setScaleY(this, FRONT_SIDE_SCALE_FACTOR);
        }
        // Listeners are attached after the initial checked state is set, so on the first config
        // that setChecked does not reach onCheckedChanged or the feed manager.
        setToggleButtonListeners();
    }

    private void setToggleButtonListeners() {
        mServiceEnabledFrontCheckBox.setOnCheckedChangeListener(this);
        mServiceEnabledFrontCheckBox.setOnClickListener(this);
        mServiceEnabledBackCheckBox.setOnCheckedChangeListener(this);
        mServiceEnabledBackCheckBox.setOnClickListener(this);
    }

    private boolean isAuthorised() {
        AppFeedStatus connectionState = mFeedStoreCardConfig.getConnectionState();
        return connectionState.equals(AppFeedStatus.CONNECTED_ENABLED) ||
               connectionState.equals(AppFeedStatus.CONNECTED_DISABLED);
    }

    private boolean isExpired() {
        return mFeedStoreCardConfig.getConnectionState().equals(AppFeedStatus.EXPIRED);
    }

    private void updateAsNotAuthorised() {
        // Update front
        mServiceName.setTextColor(mFeedStoreCardConfig.getServiceColour());
        mSubText.setText(R.string.feed_store_card_connect_account);
        mSubText.setTextColor(getColorFromResource(R.color.feed_store_card_front_subtext_dark));
        mLogo.setColorFilter(mFeedStoreCardConfig.getServiceColour());
        // Resets the overlay to white with no bitmap, so a reused card does not show another
        // service's photo.
        mBackground.removeOverlayColor();
        mBackground.setOverlayColor(Color.WHITE);
        mBackground.setAlpha(255f);
        mBackground.setBitmap(null);
        mServiceEnabledFrontCheckBox.setVisibility(View.GONE);
        mReauthenticateIcon.setVisibility(View.GONE);
        mExpireText.setVisibility(View.GONE);
        mTabToReconnectText.setVisibility(View.GONE);
    }

    private void updateAsExpired() {
        // Update front
        mServiceName.setTextColor(Color.WHITE);
        mSubText.setText(mFeedStoreCardConfig.getUserName());
        mSubText.setTextColor(getColorFromResource(R.color.feed_store_card_front_subtext_light));
        mBackground.setOverlayColor(mFeedStoreCardConfig.getServiceColour());
        mBackground.setOverlayAlpha(OPAQUE_COLOR);
        mLogo.clearColorFilter();

        setCheckboxExpired();

        // Format the expire text with the name of the service
        String expireText =
                getResources().getText(R.string.feed_store_access_token_expire).toString();
        String serviceNameString = mServiceName.getText().toString();
        // The expire message is formatted with the service name already shown on the front.
        expireText = StringUtil.formatStrLocaleSafe(expireText, serviceNameString);

        mExpireText.setText(expireText);
        mTabToReconnectText.setText(R.string.feed_store_tap_to_reconnect);

        mExpireText.setVisibility(View.VISIBLE);
        mTabToReconnectText.setVisibility(View.VISIBLE);
    }

    private void updateAsAuthorised() {
        // Update front
        mServiceName.setTextColor(Color.WHITE);
        // The subtext reads "connected" only for CONNECTED_ENABLED and "logged in" for
        // CONNECTED_DISABLED.
        updateAuthorisedSubtext(
                mFeedStoreCardConfig.getConnectionState() == AppFeedStatus.CONNECTED_ENABLED);
        mSubText.setTextColor(getColorFromResource(R.color.feed_store_card_front_subtext_light));
        mBackground.removeOverlayColor();
        mBackground.setOverlayColor(mFeedStoreCardConfig.getServiceColour());
        mBackground.setOverlayAlpha(OPAQUE_COLOR);
        mLogo.clearColorFilter();
        setCheckboxStatus();

        // Download photo for photo background
        mFeedStoreCardConfig.getBackgroundImage(new FeedStoreCardConfig.OnBitmapLoadedCallback() {
            @Override
            public void onBitmapLoaded(Bitmap backgroundImage) {
                // A null or recycled bitmap leaves the plain colour overlay. Otherwise the image
                // is shown greyscale (saturation 0), and the overlay fades from 255 to 204 so the
                // image shows through.
                if (backgroundImage != null && !backgroundImage.isRecycled()) {
                    mBackground.setBitmap(backgroundImage);
                    ColorMatrix ratio = new ColorMatrix();
                    ratio.setSaturation(0.f);
                    ColorMatrixColorFilter greyscale = new ColorMatrixColorFilter(ratio);
                    mBackground.setColorFilter(greyscale);

                    // Set the image to be faded so we animate to the image being shown
                    // once it is successfully loaded, if the service is enabled.
                    if (mServiceEnabledFrontCheckBox.isChecked()) {
                        mBackgroundFadeSpring.setEndValue(OVERLAY_ALPHA_SHOW_IMAGE);
                    }
                }
            }
        });

        mServiceEnabledFrontCheckBox.setVisibility(View.VISIBLE);
        mExpireText.setVisibility(View.GONE);
        mTabToReconnectText.setVisibility(View.GONE);
    }

    private void updateAuthorisedSubtext(boolean isServiceEnabled) {
        if (isServiceEnabled) {
            mSubText.setText(R.string.feed_store_card_connected);
        } else {
            mSubText.setText(R.string.feed_store_card_logged_in);
        }
    }

    /**
     * Returns an int color of the resource specified
     */
    private int getColorFromResource(int resourceId) {
        // Returns 0 (fully transparent) when the context has been released.
        Context context = mContextWeakReference.get();
        if (context != null) {
            Resources resources = context.getResources();
            if (resources != null) {
                return resources.getColor(resourceId);
            }
        }
        return 0;
    }

    private void initialiseBack() {
        // The back is inflated only once from its stub; later configs reuse it and only refresh
        // its content.
        if (mBack == null) {
            // Inflate back
            mBack = ((ViewStub)findViewById(R.id.stub_generic_back)).inflate();
        }

        // Set back to invisible
        mBack.setVisibility(INVISIBLE);

        // Initialise check box
        mServiceEnabledBackCheckBox = (ToggleButton) mBack.findViewById(R.id.activate_feed_button);
        CustomFontHelper.setFontFamily(
                mServiceEnabledBackCheckBox,
                CustomFontHelper.FontFamily.HELVETICA_NEUE,
                mServiceEnabledBackCheckBox.getTypeface()
        );

        // Initialise text
        TextView serviceName = (TextView) mBack.findViewById(R.id.service_name);
        serviceName.setText(mFeedStoreCardConfig.getServiceName());
        serviceName.setTextColor(mFeedStoreCardConfig.getServiceColour());
        ((TextView) mBack.findViewById(R.id.user_name)).setText(mFeedStoreCardConfig.getUserName());

        // Check if we do not display the log out button for facebook
        mLogoutButton= (TextView) mBack.findViewById(R.id.log_out_button);
        // The Facebook card never shows a log-out button or its divider.
        if (mFeedStoreCardConfig.getServiceType() == FeedServiceType.FACEBOOK) {
            mLogoutButton.setVisibility(View.GONE);
            mBack.findViewById(R.id.log_out_divider).setVisibility(View.GONE);
        } else {
            mLogoutButton.setOnClickListener(this);
        }
        ((RoundedBitmapView) mBack.findViewById(R.id.card_background)).setOverlayColor(Color.WHITE);

        // Download profile photo
        final ImageView profilePhoto = (ImageView) mBack.findViewById(R.id.profile_photo);
        profilePhoto.setVisibility(INVISIBLE);

        // The profile photo is only shown once a non-null bitmap arrives; until then it stays
        // invisible.
        mFeedStoreCardConfig.getLogo(new FeedStoreCardConfig.OnBitmapLoadedCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                profilePhoto.setImageBitmap(bitmap);
                profilePhoto.setColorFilter(mFeedStoreCardConfig.getServiceColour());

                if (bitmap != null) {
                    profilePhoto.setVisibility(VISIBLE);
                }
            }
        }, getResources());
    }

    private boolean isAnimatingToShowFront() {
        return mIsAnimatingToShowFront;
    }

    public boolean isPlayingFlipAnimation() {
        return !mCardFlipSpring.isAtRest();
    }

    public boolean isAtRestShowingFront() {
        return !isPlayingFlipAnimation() &&
               (mCurrentFlipAngle == 0.0 || mCurrentFlipAngle == 360.0);
    }

    public boolean isFlipping() {
        return !isAnimatingToShowFront() && !isAtRestShowingFront();
    }

    /**
     * Rotates the card in response to a scroll, extending the running flip animation if there
     * is one.
     */
    public void onScrollRotate(float dragNormalized) {
        // While the flip spring is running, a drag retargets it; otherwise the drag rotates the
        // card directly. Nothing happens while animating to the front.
        mFlipAnimState = FlipAnimState.FINGER_FLIPPING;
        if (isPlayingFlipAnimation() &&
            !isAnimatingToShowFront()) {

            extendFlippingAnimTo(dragNormalized);

        } else if (!isAtRestShowingFront() && !isAnimatingToShowFront()) {
            rotateCard(dragNormalized);
        }
    }

    /**
     * Takes a normalized float from 0 to 2 representing the progress of the flip animation and
     * rotates the card to that point in the animation.
     * @param normalizedFlipProgress
     */
    private void rotateCard(float normalizedFlipProgress) {
        // Progress runs from 0 to 2: 0 shows the front, 1 the back, and 2 the front again after a
        // full turn. The modulo folds larger drag values back into that range, and the stored
        // angle runs from 0 to 360; for example, progress 0.75 gives 135 degrees.
        float progressWithin180 = normalizedFlipProgress % 2;
        mCurrentFlipAngle = 180 * progressWithin180;
        // Work out how visible the back of the card is
        float fractionToBack = progressWithin180;
        // Folds the second half of the turn so the back is most visible at 1 and fades out toward
        // 2; for example, 1.25 gives 1 - 0.25 = 0.75, the same as 0.75.
        if (fractionToBack > 1) {
            fractionToBack = 1 - (fractionToBack - 1f);
        }
        if (mOnCardFlipListener != null) {
            mOnCardFlipListener.onCardFlipping(this, fractionToBack);
        }

        // scale up to full size as the back of the card comes into view
        float scale = FRONT_SIDE_SCALE_FACTOR + (1 - FRONT_SIDE_SCALE_FACTOR) * fractionToBack;
        // Scale grows from FRONT_SIDE_SCALE_FACTOR with the front showing to 1 with the back fully
        // showing; for example, fractionToBack 0.75 gives about 0.786 + 0.214 * 0.75 = 0.946.
        ViewHelper.setScaleX(this, scale);
        ViewHelper.setScaleY(this, scale);

        float rotation;
        // The front is drawn during the first and last quarter of the turn and the back in the
        // middle half, so each side swaps in at 90 and 270 degrees, when the card is edge-on.
        if (progressWithin180 <= 0.5f || (progressWithin180 > 1.5 && progressWithin180 <= 2)) {
            mFront.setVisibility(View.VISIBLE);
            mBack.setVisibility(View.GONE);
            rotation = progressWithin180 * 180;
        } else {
            mFront.setVisibility(View.GONE);
            mBack.setVisibility(View.VISIBLE);
            // The back side adds 180 degrees so its content is not mirrored; for example, progress
            // 0.75 rotates to 180 + 135 = 315 degrees.
            rotation = 180 + (progressWithin180 * 180);
        }
        ViewHelper.setRotationY(this, Math.round(rotation));
    }

    public void cardTapped() {
        BLog.d(TAG, "AnalyticsLog: TapCard " + getServiceType());
        mAnalyticsLogger.reportCoreEvent(new DashFeedStoreActionEvents.TapCard(getServiceType()));

        // Connected cards, enabled or disabled, flip. Unconnected and expired cards open the
        // authorisation browser.
        if (isAuthorised()) {
            flipCard();
        } else {
            scaleCardUpToAuthorisationWebViewSize();
        }
    }

    private void flipCard() {
        CardPosition targetCardPosition;
        if (isAtRestShowingFront()) {
            targetCardPosition = CardPosition.BACK;
        } else {
            targetCardPosition = CardPosition.FRONT;
        }

        flipCardToPosition(targetCardPosition);
    }

    /**
     * Flips the card to the targeted position.
     * @param targetCardPosition The side of the card we want to flip to
     */
    private void flipCardToPosition(CardPosition targetCardPosition) {
        // The spring starts from the current pose so a flip resumes from where the card is; for
        // example, 90 degrees gives 0.5.
        mCardFlipSpring.setCurrentValue(mCurrentFlipAngle / 180);
        if (targetCardPosition == CardPosition.BACK) {
            mCardFlipSpring.setEndValue(1);
            if (mOnCardFlipListener != null) {
                mOnCardFlipListener.onCardFlippingToBack();
            }
        } else {
            if (targetCardPosition == CardPosition.FRONT) {
                mIsAnimatingToShowFront = true;
                mCardFlipSpring.setEndValue(0);
                if (mOnCardFlipListener != null) {
                    mOnCardFlipListener.onCardFlippingToFront();
                }
            }
        }
    }

    /**
     * Extends the flipping animation until range specified by endValue.
     *
     * @param endValue The value that the flipping animation will stop at once it has finished
     * rotating. The values on the card range from 0 to 2. 0 will have the front of the card face
     * the user. 1 will proceed to face the back of the card to the user. 2 will finish with the
     * card facing the front of the card to the user.
     */
    private void extendFlippingAnimTo(float endValue) {
        mCardFlipSpring.setEndValue(endValue);
    }

    /**
     * Beyond halfway round (progress above 1) the card continues forward to 2 instead of unwinding
     * back to 0; for example, 270 degrees gives 1.5, which ends at 2.
     */
    public void animateCardToShowFront(){
        mIsAnimatingToShowFront = true;
        float progressWithin180 = mCurrentFlipAngle / 180;
        mCardFlipSpring.setCurrentValue(progressWithin180);
        if (progressWithin180 > 1) {
            mCardFlipSpring.setEndValue(2);
        } else {
            mCardFlipSpring.setEndValue(0);
        }
    }

    /**
     * Toggling visibility after bringToFront invalidates the view so the new drawing order takes
     * effect.
     */
    public void bringToFrontWithBugFix() {
        bringToFront();
        setVisibility(View.INVISIBLE);
        setVisibility(View.VISIBLE);
    }

    /**
     * The feed manager holds this card only through a weak reference, but it is removed here as
     * well so a reused card gets no status updates for its old service.
     */
    @Override
    public void prepareForReuse() {
        // We can't have spring listeners hold on to references to view items that might be
        // disposed automatically, so always remove them!
        removeAllSpringListeners();
        mDashAppFeedManager.removeListener(FeedStoreCard.this);
    }

    @Override
    public void render(ViewGroup container, FeedStoreCardConfig data, int position, float centiPosition, float pixelsShown, float logicalWidth, boolean isCentral) {
        // A card is added to a container only if it is not already its child, so repeated renders
        // do not add it twice.
        if (getParent() != container) {
            BLog.d(FeedStoreCard.class, "adding to container:" + position + " data:" + data);
            container.addView(this);
        }
        ViewHelper.setTranslationX(this, centiPosition);

        // Objects.equal tolerates nulls, so the first render with a null config always applies the
        // data. Spring listeners are re-added only here, when the config changes.
        if (!Objects.equal(data, mFeedStoreCardConfig)) {
            long t1 = SystemClock.elapsedRealtime();
            setFeedStoreCardConfig(data);
            addAllSpringListeners();
            mDashAppFeedManager.removeListener(FeedStoreCard.this);
            mDashAppFeedManager.addListener(new WeakReference<AppFeedServiceStatusListener>(this));
            long t2 = SystemClock.elapsedRealtime();
            BLog.d(TAG, "rendered in t:" + (t2 - t1) + " data:" + data);
        }
    }

    @Override
    public void centerStateDidChange(boolean b) {

    }

    @Override
    public void onExitViewPort() {

    }

    @Override
    public void onEnterViewPort() {

    }

    /**
     * Both toggles share this listener. Setting the other toggle below calls back into this method
     * once for that toggle, and because setChecked only notifies on an actual change, the calls
     * stop there.
     */
    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        // The checkbox can either appear on the front or the back of the card
        if (compoundButton == mServiceEnabledFrontCheckBox ||
            compoundButton == mServiceEnabledBackCheckBox) {

            if (isChecked) {
                // Only fades the image in if a background bitmap was actually loaded; unchecking
                // always restores the fully opaque overlay.
                if (mBackground.hasBitmap()) {
                    mBackgroundFadeSpring.setEndValue(OVERLAY_ALPHA_SHOW_IMAGE); // bring image into view
                }
                mDashAppFeedManager.setConnectedServiceState(
                        mFeedStoreCardConfig.getServiceType(),
                        AppFeedStatus.CONNECTED_ENABLED);
                mFeedStoreFragment.checkHasEnabledService();
            } else {
                mBackgroundFadeSpring.setEndValue(OVERLAY_ALPHA_HIDE_IMAGE); // remove image from view
                mDashAppFeedManager.setConnectedServiceState(
                        mFeedStoreCardConfig.getServiceType(),
                        AppFeedStatus.CONNECTED_DISABLED);
                mFeedStoreFragment.checkHasEnabledService();
            }
            // Change all toggles to reflect the state
            setServiceEnabledCheckBoxChecked(isChecked);
        }
    }

    public void setOnCardFlipListener(OnCardFlipListener listener) {
        mOnCardFlipListener = listener;
    }

    @Override
    public void onClick(View view) {
        if (view == mLogoutButton) {
            mDashAppFeedManager.disconnectService(mFeedStoreCardConfig.getServiceType());
        } else if (view == mServiceEnabledFrontCheckBox || view == mServiceEnabledBackCheckBox) {
            // By the time onClick runs, the toggle has already switched, so isChecked is the new
            // state the user chose.
            if (((CompoundButton) view).isChecked()) {
                BLog.d(TAG, "AnalyticsLog: EnableServiceClick");
                mAnalyticsLogger.reportCoreEvent(new DashFeedStoreActionEvents.
                        EnableServiceClick(getServiceType()));

            } else {
                BLog.d(TAG, "AnalyticsLog: DisableServiceClick");
                mAnalyticsLogger.reportCoreEvent(new DashFeedStoreActionEvents.
                        DisableServiceClick(getServiceType()));
            }
        }
    }

    private void setServiceEnabledCheckBoxEnabled(boolean enabled) {
        mServiceEnabledFrontCheckBox.setEnabled(enabled);
        mServiceEnabledBackCheckBox.setEnabled(enabled);
    }

    /**
     * Keeps both toggles and the front subtext in step with the enabled state.
     */
    private void setServiceEnabledCheckBoxChecked(boolean checked) {
        mServiceEnabledFrontCheckBox.setChecked(checked);
        mServiceEnabledBackCheckBox.setChecked(checked);
        updateAuthorisedSubtext(checked);
    }

    private void setCheckboxStatus() {
        mServiceEnabledFrontCheckBox.setVisibility(View.VISIBLE);
        mReauthenticateIcon.setVisibility(View.GONE);
        setServiceEnabledCheckBoxEnabled(true);
        // Any state other than CONNECTED_DISABLED leaves the toggles checked.
        if (mFeedStoreCardConfig.getConnectionState().equals(AppFeedStatus.CONNECTED_DISABLED)) {
            setServiceEnabledCheckBoxChecked(false);
        } else {
            setServiceEnabledCheckBoxChecked(true);
        }
    }

    private void setCheckboxExpired() {
        mServiceEnabledFrontCheckBox.setVisibility(View.GONE);
        mReauthenticateIcon.setVisibility(View.VISIBLE);
        setServiceEnabledCheckBoxEnabled(false);
    }

    /**
     * Events for other services, or those arriving before any config is set, are ignored.
     */
    @Override
    public void onAppFeedStatusChange(FeedServiceType feedServiceType,
                                      AppFeedStatus appFeedStatus) {

        // The card may not have been rendered with a config yet
        if (mFeedStoreCardConfig != null
                && feedServiceType == mFeedStoreCardConfig.getServiceType()) {
            updateConnectionState(appFeedStatus);
            mFeedStoreFragment.checkHasEnabledService();
        }
    }

    // Reverts card from log out card back to the button before the user logged in view.
    private void transitionViewToDisconnected() {
        updateAsNotAuthorised();
        flipCardToPosition(CardPosition.FRONT);
    }

    /**
     * Both connected states show the authorised front. Disconnected also flips back to the front,
     * expired shows the reconnect prompt, and other statuses change nothing.
     */
    private void updateConnectionState(AppFeedStatus newConnectionState) {
        if (mFeedStoreCardConfig != null) {
            if (newConnectionState == AppFeedStatus.CONNECTED_ENABLED ||
                newConnectionState == AppFeedStatus.CONNECTED_DISABLED) {

                updateAsAuthorised();
            } else if (newConnectionState == AppFeedStatus.DISCONNECTED) {
                transitionViewToDisconnected();
            } else if (newConnectionState == AppFeedStatus.EXPIRED) {
                updateAsExpired();
            }
        }
    }

    public void setAuthorisationViews(WebView authorisationWebView,
                                      ProgressBar authorisationWebViewProgressBar) {
        mAuthorisationWebView = authorisationWebView;
        // The authorisation page needs JavaScript enabled; this is set once when the views are
        // handed to the card.
        mAuthorisationWebView.getSettings().setJavaScriptEnabled(true);
        mAuthorisationWebViewProgressBar = authorisationWebViewProgressBar;
    }

    private void loadAuthorisationPage() {
        // Clears the loaded flag so the zoom listener does not fade in a page from an earlier
        // attempt.
        mIsWebPageLoaded = false;
        cancelLoadingWebPage();
        mAuthorisationWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // WebView progress runs from 0 to 100 and is scaled by 10 for the spring; for
                // example, 42 becomes 420. This gives the bar a 0 to 1000 range to animate
                // smoothly through.
                mProgressBarSpring.setEndValue(progress * 10);
                // The bar is only shown while loading and once the web view is fully faded in; it
                // is hidden whenever the web view is not fully visible.
                if (progress < 100 && isAuthorisationWebViewFullyVisible()) {
                    mAuthorisationWebViewProgressBar.setVisibility(VISIBLE);
                } else if (!isAuthorisationWebViewFullyVisible()) {
                    mAuthorisationWebViewProgressBar.setVisibility(INVISIBLE);
                }
            }
        });

        final ListenableFuture<SafeOAuthUrl> resultAuthUrl =
                mDashAppFeedManager.getAuthorizationUrl(mFeedStoreCardConfig.getServiceType());

        Futures.addCallback(resultAuthUrl, new FutureCallback<SafeOAuthUrl>() {
            @Override
            public void onSuccess(SafeOAuthUrl url) {
                // On failure to get the URL, the card returns to the pager and shows a toast, just
                // like a page error.
                mSecureWebViewHelper.loadURL(mAuthorisationWebView, url);
            }

            @Override
            public void onFailure(Throwable throwable) {
                BLog.e(TAG, "Failed to load authorization url", throwable);
                returnToPager();
                showFailedToLoadPageToast();
            }
        });
    }

    /**
     * Fully visible means VISIBLE and at alpha exactly 1, which is the fade spring's clamped end
     * value.
     */
    private boolean isAuthorisationWebViewFullyVisible() {
        return mAuthorisationWebView.getVisibility() == VISIBLE &&
               ViewHelper.getAlpha(mAuthorisationWebView) == 1;
    }

    /**
     * Reinstalling the client makes sure URL checks and the timeout go to this card's
     * OAuthWebViewClient. Clearing the cache with true also removes cached files on disk.
     */
    private void cancelLoadingWebPage() {
        mAuthorisationWebView.stopLoading();
        mAuthorisationWebView.setWebViewClient(mOAuthWebViewClient);
        mAuthorisationWebView.clearCache(true);
    }

    private void showFailedToLoadPageToast() {
        Context context = mContextWeakReference.get();
        // In rare case when the activity context who launched the card flip animation is no longer
        // in mem, we don't show any information.
        if (context != null) {
            Toast.makeText(context, R.string.partial_failure_loading_page, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    private void scaleCardUpToAuthorisationWebViewSize() {
        // Repeated taps while scaling up or already showing the browser are ignored, so the page
        // is not reloaded mid-animation.
        if (mAuthAnimationState == AuthAnimationState.FULL_SCREEN ||
            mAuthAnimationState == AuthAnimationState.FADING_IN ||
            mAuthAnimationState == AuthAnimationState.SCALING_UP) {
            return;
        }
        // The page starts loading while the card zooms, so it may already be finished when full
        // screen is reached.
        loadAuthorisationPage();
        mAuthenticationLoadingSpinner.setVisibility(VISIBLE);
        ViewHelper.setAlpha(mAuthenticationLoadingSpinner, 0f);
        mAuthAnimationState = AuthAnimationState.SCALING_UP;
        mCardZoomSpring.setEndValue(1);
        // The done button stays disabled until the card has scaled back down.
        mFeedStoreFragment.setDoneButtonEnabled(false);
    }

    private void scaleCardDownToPagerSize() {
        // Stops the page and drops any pending timeout so it cannot fire after the card has left
        // full screen.
        cancelLoadingWebPage();
        removeCallbacks(mWebPageTimeOutRunnable);
        mAuthAnimationState = AuthAnimationState.SCALING_DOWN;
        mCardZoomSpring.setEndValue(0);
        mFeedStoreFragment.setDoneButtonEnabled(true);
    }

    private void fadeInAuthorisationWebView() {
        if (mAuthorisationWebView != null) {
            mAuthAnimationState = AuthAnimationState.FADING_IN;
            mWebViewFadeSpring.setEndValue(1);
        }
    }

    private void fadeOutAuthorisationWebView () {
        if (mAuthorisationWebView != null) {
            mAuthAnimationState = AuthAnimationState.FADING_OUT;
            mWebViewFadeSpring.setEndValue(0);
        }
    }

    /**
     * Return to the pager size view
     *
     * @return true if the card was in a state which was not at pager size and if the card then
     * moved back to pager size, false otherwise
     */
    public boolean returnToPager () {
        boolean returnToPagerSuccess = false;
        // Scaling up or full screen shrinks directly. Fading in first fades the web view out, and
        // its listener then shrinks the card. PAGER_SIZE returns false.
        switch (mAuthAnimationState) {
            case SCALING_UP:
            case FULL_SCREEN:
                scaleCardDownToPagerSize();
                returnToPagerSuccess = true;
                break;

            case SCALING_DOWN:
                // As we are animating down to the pager the return was a success
                returnToPagerSuccess = true;
                break;
            case FADING_IN:
                fadeOutAuthorisationWebView();
                returnToPagerSuccess = true;
                break;
            case FADING_OUT:
                // As we are fading to the pager the return was a success
                returnToPagerSuccess = true;
                break;
        }

        return returnToPagerSuccess;
    }

    /**
     * Returns true if the view is at pager size or scaling down
     * @return
     */
    public boolean isScrollable() {
        // The pager may scroll only at pager size or while shrinking back to it.
        return (mAuthAnimationState == AuthAnimationState.PAGER_SIZE ||
                mAuthAnimationState == AuthAnimationState.SCALING_DOWN);
    }

    /**
     * Called when the back key is pressed. Returns true if the card handled the back press, or
     * false if the card is in the default state and didnt change its state because of the back
     * press.
     *
     * @return True if the card handled the back press
     */
    public boolean onBackPressed() {
        // The browser is closed first; only when there was nothing to close does back flip the
        // card to its front.
        boolean handled = returnToPager();

        // The back button press can also flip the card back to its front
        if (!handled) {
            if (mFlipAnimState == FlipAnimState.ROTATING_TO_BACK ||
                mFlipAnimState == FlipAnimState.IDLE_SHOWING_BACK) {
                flipCardToPosition(CardPosition.FRONT);
                handled = true;
            }
        }

        return handled;
    }

    /**
     * Returns the card to pager size and in the front side up position. Useful to reset them before
     * they might be returned to the user.
     */
    public void resetSizeAndPosition() {
        // The full screen animation state means the browser is showing, so reload the
        // authorisation page
        if (mAuthAnimationState == AuthAnimationState.FULL_SCREEN) {
            // At full screen the page is reloaded in place rather than shrinking the card.
            loadAuthorisationPage();
        }
        // Flipping to the back or being at rest at the back of the card means we flip the card to
        // front.
        else if (mFlipAnimState == FlipAnimState.ROTATING_TO_BACK ||
                 mFlipAnimState == FlipAnimState.IDLE_SHOWING_BACK) {
            flipCardToPosition(CardPosition.FRONT);
        }
    }

    // Listener for scaling up & down of the card.
    private class CardZoomSpringListener extends SimpleSpringListener {

        @Override
        public void onSpringUpdate(Spring spring) {
            float currentVal = (float) mCardZoomSpring.getCurrentValue();
            // If we are loading a page
            if (mAuthenticationLoadingSpinner.getVisibility() == VISIBLE) {
                // The spinner was given alpha 0 when scaling up started, so it fades in together
                // with the zoom.
                ViewHelper.setAlpha(mAuthenticationLoadingSpinner, currentVal);
            }
            ViewHelper.setAlpha(mServiceName, 1f - currentVal);
            ViewHelper.setAlpha(mSubText, 1f - currentVal);
            // Scale moves from the front pager scale at 0 to the browser scale at 1; for example,
            // with a browser factor of 1.2857, a value of 0.5 gives 0.786 + 0.25 = 1.036.
            float scale = FRONT_SIDE_SCALE_FACTOR + (sCardToBrowserScaleFactor - FRONT_SIDE_SCALE_FACTOR) * currentVal;
            ViewHelper.setScaleX(FeedStoreCard.this, scale);
            ViewHelper.setScaleY(FeedStoreCard.this, scale);
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            // Reaching 1 means full screen. If the page already finished, it is faded in now;
            // otherwise onPageFinished does that. Reaching 0 means back at pager size.
            if (spring.getEndValue() == 1)
            {
                mAuthAnimationState = AuthAnimationState.FULL_SCREEN;
                if (mIsWebPageLoaded) {
                    fadeInAuthorisationWebView();
                }
            }
            else
            {
                mAuthAnimationState = AuthAnimationState.PAGER_SIZE;
                mAuthenticationLoadingSpinner.setVisibility(View.GONE);
            }
        }
    }

    private class CardFlipSpringListener extends SimpleSpringListener {

        @Override
        public void onSpringUpdate(Spring spring) {
            rotateCard((float) spring.getCurrentValue());
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            // Any rest clears the show-front flag, so scroll rotation is accepted again.
            mIsAnimatingToShowFront = false;
            if (mFlipAnimState == FlipAnimState.ROTATING_TO_BACK) {
                mFlipAnimState = FlipAnimState.IDLE_SHOWING_BACK;// we have transitioned to back
            } else if (mFlipAnimState == FlipAnimState.ROTATING_TO_FRONT) {
                mFlipAnimState = FlipAnimState.IDLE_SHOWING_FRONT;
            }
        }

        @Override
        public void onSpringActivate(Spring spring) {
            // Camera distance scales with the card's width and the screen density so the Y-axis
            // flip keeps similar perspective across devices; for example, 300 px wide at density 2
            // gives 300 * 8 * 2 = 4800. Without a large distance, rotationY distorts the card
            // heavily near 90 degrees.
            setCameraDistance(getWidth() * 8 * mCameraDistanceScale);
        }

        @Override
        public void onSpringEndStateChange(Spring spring) {
            // End values of 1 and 0 mark a flip to the back or to the front. An end of 2 (from
            // animateCardToShowFront) or a finger drag leaves the state unchanged.
            if (spring.getEndValue() == 1) {
                mFlipAnimState = FlipAnimState.ROTATING_TO_BACK;
            } else if (spring.getEndValue() == 0) {
                mFlipAnimState = FlipAnimState.ROTATING_TO_FRONT; // rotating to front
            }
        }
    }

    // Listener for background fading.
    private class BackgroundFadeSpringListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            if (mBackground != null) {
                // Overshoot clamping on this spring keeps the value between 204 and 255, so the
                // int cast always lands in the 0 to 255 alpha range.
                final int newAlpha = (int) mBackgroundFadeSpring.getCurrentValue();
                mBackground.setOverlayAlpha(newAlpha);
            }
        }
    }

    // Listener for the authorisation web view progress bar.
    private class ProgressBarSpringListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            int newPos = (int) spring.getCurrentValue();
            mAuthorisationWebViewProgressBar.setProgress(newPos);
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            // Once the bar reaches 1000 (page done), it is hidden and reset to 0 without
            // animating, so the next load starts from an empty bar.
            if ((int) spring.getCurrentValue() >= 1000) {
                mAuthorisationWebViewProgressBar.setVisibility(INVISIBLE);
                mProgressBarSpring.setCurrentValue(0).setAtRest();
            }
        }
    }
    // Listener for authorisation web view fading in.
    private class WebViewFadeListener extends SimpleSpringListener {
        @Override
        public void onSpringUpdate(Spring spring) {
            if (mAuthorisationWebView != null) {
                ViewCompat.setLayerType(mAuthorisationWebView, ViewCompat.LAYER_TYPE_SOFTWARE, null);
                float currentValue = (float) spring.getCurrentValue();
                ViewHelper.setAlpha(mAuthorisationWebView, currentValue);
                ViewHelper.setAlpha(mAuthorisationWebViewProgressBar, currentValue);
                // At alpha 0 the web view is set to GONE so it no longer takes touches; any
                // positive alpha makes it visible.
                if (currentValue == 0) {
                    mAuthorisationWebView.setVisibility(GONE);
                } else {
                    mAuthorisationWebView.setVisibility(VISIBLE);
                }
            }
        }

        @Override
        public void onSpringAtRest(Spring spring) {
            // Fading out (end 0) is the first half of returning to the pager; the card only
            // shrinks after the web view is gone. Fading in hides the loading spinner because the
            // page now covers it.
            if (spring.getEndValue() == 0) {
                scaleCardDownToPagerSize();
            } else {
                mAuthenticationLoadingSpinner.setVisibility(GONE);
            }
        }
    }

    // Deals with callbacks to specific urls and filters out non-web urls
    private class OAuthWebViewClient extends WebViewClient {

        private static final int WEB_PAGE_TIMEOUT_MS = 1000 * 15; // 15 seconds

        /**
         * Returning true stops the WebView from loading the URL. The callback scheme is handed to
         * the feed manager, and any URL that is not http or https is blocked, while http and https
         * load normally.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Handle callback url
            if (url.startsWith("homeappfeeds://")) {
                final Context context = mContextWeakReference.get();
                // In rare case when the activity context who launched the card flip animation is no longer
                // in mem, we don't process the auth url. The user will need to re-auth the service.
                if (context != null) {
                    // Returns to the pager right after handing off the callback, so the browser is
                    // shrunk away while the manager connects the service.
                    mDashAppFeedManager.checkAndConnectNewService(context, Uri.parse(url));
                    returnToPager();
                    return true;
                }
                // With no context, the WebView is left to handle the callback URL itself.
                return false;
            }

            // Ensure only http and https urls are loaded
            return !url.startsWith("http://") && !url.startsWith("https://");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
           // The timer restarts on every page start, so each redirect gets its own 15-second
           // window. onPageFinished cancels it.
           removeCallbacks(mWebPageTimeOutRunnable);
            // If we do not finish loading the page in time stop loading the webpage
            postDelayed(mWebPageTimeOutRunnable, WEB_PAGE_TIMEOUT_MS);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
           removeCallbacks(mWebPageTimeOutRunnable);
            // The web view only fades in once the card has reached full screen. The flag tells the
            // zoom listener's at-rest handler that a page is ready.
            mIsWebPageLoaded = true;
            if (mAuthAnimationState == AuthAnimationState.FULL_SCREEN) {
                fadeInAuthorisationWebView();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                                    String failingUrl) {
            // A load error reports analytics, returns to the pager and shows a toast, the same
            // outcome as the timeout.
            super.onReceivedError(view, errorCode, description, failingUrl);
            BLog.d(TAG, "AnalyticsLog: AuthUrlLoadFailure " + description);
            mAnalyticsLogger.reportCoreEvent(new DashOAuthEvents.AuthUrlLoadFailure(
                    mFeedStoreCardConfig.getServiceType(), errorCode, description, failingUrl));
            returnToPager();
            showFailedToLoadPageToast();
        }
    }

    // Touch delegate class that checks if the view to be touched is visible.
    private class TouchDelegateWithVisibilityFix extends TouchDelegate {
        private View mDelegateView;

        private TouchDelegateWithVisibilityFix(Rect bounds, View delegateView) {
            super(bounds, delegateView);
            mDelegateView = delegateView;
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // Touches in the expanded area are dropped while the target view is hidden, so a GONE
            // toggle cannot still be switched.
            return mDelegateView.getVisibility() == VISIBLE ? super.onTouchEvent(event) : false;
        }
    }
}
