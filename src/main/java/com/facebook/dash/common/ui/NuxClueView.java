/*
 * Slides a clue banner down into view and back up, or fades it, using two springs. The translation
 * spring's value v places the view at translationY v minus its height, so 0 is fully hidden above
 * its slot, and the alpha spring's value is the view's alpha. createAndAttachNuxClueView inflates
 * the layout, sets the text, adds the view to a parent and snaps it hidden; callers then choose a
 * state and an animation with setClueState. While the view is attached, the inner listener writes
 * spring values to it, changes its visibility as targets change and notifies registered listeners
 * when a spring comes to rest.
 */
package com.facebook.dash.common.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.R;
import com.facebook.dash.common.util.DashSpringConfig;
import com.facebook.dash.common.util.UnifiedSpringUtil;
import com.facebook.home.ui.CustomFontUtil;
import com.facebook.springs.SimpleSpringListener;
import com.facebook.springs.Spring;
import com.facebook.springs.SpringSystem;
import com.facebook.widget.CustomRelativeLayout;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Sets;
import com.nineoldandroids.view.ViewHelper;

import java.util.Set;

/**
 * Shows a clue by animating a text view in and out of a banner view.
 */
public class NuxClueView extends CustomRelativeLayout {

  /**
   * Chooses which spring setClueState drives; NONE jumps both springs to the target without
   * animating.
   */
  public static enum AnimationType {
    ALPHA,
    TRANSLATION,
    NONE
  }

  public static enum State {
    SHOWN,
    HIDDEN
  }

  public interface AnimationListener {
    public void onAnimationFinished(AnimationType animationType, State state);
  }

  /**
   * Listeners called from onSpringAtRest; because it is a hash set, adding the same listener twice
   * registers it once.
   */
  private final Set<AnimationListener> mListenerSet = Sets.newHashSet();

  private final Spring mAlphaSpring;
  private final Spring mYTranslationSpring;
  private final NuxClueViewSpringListener mSpringListener;

  private CustomFontUtil mCustomFontUtil;
  /**
   * Height from the last layout that changed size; it is 0 until then, which makes the shown
   * target in setClueState equal to -mOvershootThreshold.
   */
  private int mHeight;
  /**
   * Pixels the shown view stays above its laid-out place: with height 100 and threshold 10, the
   * shown end value is 90, giving translationY -10.
   */
  private final int mOvershootThreshold;

  public NuxClueView(Context context) {
    this(context, null);
  }

  public NuxClueView(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public NuxClueView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    mYTranslationSpring = getInjector().getInstance(UnifiedSpringUtil.class).getSpring("nux_clue_view_spring");
    // Starting at 0 and at rest means the view starts hidden, with translationY equal to minus its
    // height.
    mYTranslationSpring.setCurrentValue(0.0).setAtRest();

    SpringSystem springSystem = getInjector().getInstance(SpringSystem.class);
    mAlphaSpring = springSystem.createSpring()
        .setSpringConfig(DashSpringConfig.DEFAULT_TRANSITION_SPRING)
        .setOvershootClampingEnabled(true)
        .setCurrentValue(1.0)
        .setAtRest();

    mSpringListener = new NuxClueViewSpringListener();

    mCustomFontUtil = getInjector().getInstance(CustomFontUtil.class);

    mOvershootThreshold = context.getResources().getDimensionPixelOffset(R.dimen.nux_clue_view_overshoot_threshold);
  }

  public void addAnimationListener(AnimationListener animationListener) {
    mListenerSet.add(animationListener);
  }

  public static NuxClueView createAndAttachNuxClueView(ViewGroup viewGroup, CharSequence nuxClue) {
    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
    NuxClueView nuxClueView = (NuxClueView) inflater.inflate(R.layout.nux_clue_view, viewGroup, false);
    TextView clueTextView = (TextView) nuxClueView.findViewById(R.id.nux_clue_text_view);
    clueTextView.setText(nuxClue);
    viewGroup.addView(nuxClueView);
    nuxClueView.setClueState(NuxClueView.State.HIDDEN, NuxClueView.AnimationType.NONE);
    return nuxClueView;
  }

  @Override
  protected void onAttachedToWindow() {
    super.onAttachedToWindow();
    mYTranslationSpring.addListener(mSpringListener);
    mAlphaSpring.addListener(mSpringListener);
    // Apply the springs' current values right away, so the view matches them even if neither
    // spring moves again after attaching.
    mSpringListener.onSpringUpdate(mYTranslationSpring);
    mSpringListener.onSpringUpdate(mAlphaSpring);
  }

  @Override
  protected void onDetachedFromWindow() {
    // Stops spring callbacks from moving the view or notifying listeners while it is off screen;
    // onAttachedToWindow adds the listener back.
    mYTranslationSpring.removeListener(mSpringListener);
    mAlphaSpring.removeListener(mSpringListener);
    super.onDetachedFromWindow();
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);
    // Only a size change alters the shown target: a clue shown at height 80 that grows to 120 is
    // re-targeted from 80 - threshold to 120 - threshold.
    if (changed) {
      mHeight = bottom - top;
      // If the spring is in hiding state, it means it's already hidden or hiding, no need to animate.
      if (!isSpringInHidingState(mYTranslationSpring)) {
        setClueState(NuxClueView.State.SHOWN, NuxClueView.AnimationType.TRANSLATION);
      }
    }
  }

  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    TextView textView = (TextView) getView(R.id.nux_clue_text_view);
    textView.setTypeface(mCustomFontUtil.getBoldTypeface());
  }

  public void setClueState(State state, AnimationType animationType) {
    float alphaEndValue = state == State.SHOWN ? 1 : 0;
    // Hidden is 0 on both springs, which is the value isSpringInHidingState tests for.
    float translationEndValue = state == State.SHOWN ? mHeight - mOvershootThreshold : 0;

    switch (animationType) {
      case ALPHA:
        mAlphaSpring.setEndValue(alphaEndValue);
        break;
      case TRANSLATION:
        mYTranslationSpring.setEndValue(translationEndValue);
        // Keep the view fully opaque and the alpha spring at rest while translating,
        // so that a previous alpha animation is not carried over.
        mAlphaSpring.setCurrentValue(1.0).setAtRest();
        break;
      // NONE sets both springs, so the view reaches the target alpha and position together.
      case NONE:
        mAlphaSpring.setCurrentValue(alphaEndValue).setAtRest();
        mYTranslationSpring.setCurrentValue(translationEndValue).setAtRest();
        break;
    }
  }

  private boolean isSpringInHidingState(Spring spring) {
    // Judged by the target, not the current value, so a spring heading to 0 counts as hiding while
    // it is still moving.
    return spring.getEndValue() == 0;
  }

  private class NuxClueViewSpringListener extends SimpleSpringListener {

    @Override
    public void onSpringUpdate(Spring spring) {
      float value = (float) spring.getCurrentValue();
      if (spring == mYTranslationSpring) {
        // Subtracting the height maps spring value 0 to a fully hidden view and mHeight to the
        // view's laid-out place.
        ViewHelper.setTranslationY(NuxClueView.this, value - mHeight);
      } else if (spring == mAlphaSpring) {
        ViewHelper.setAlpha(NuxClueView.this, value);
      }
    }

    @Override
    public void onSpringAtRest(Spring spring) {
      if (isSpringInHidingState(spring)) {
        // A hidden clue becomes INVISIBLE once its spring rests, so it draws nothing but keeps its
        // layout size.
        setVisibility(View.INVISIBLE);
      }

      AnimationType animationType = spring == mAlphaSpring ? AnimationType.ALPHA : AnimationType.TRANSLATION;
      State state = isSpringInHidingState(spring) ? State.HIDDEN : State.SHOWN;
      // Iterating over a copy lets a listener add listeners during the callback without breaking
      // the loop; the contains check calls only listeners still in the set.
      for (AnimationListener listener : ImmutableSet.copyOf(mListenerSet)) {
        if (mListenerSet.contains(listener)) {
          listener.onAnimationFinished(animationType, state);
        }
      }
    }

    @Override
    public void onSpringEndStateChange(Spring spring) {
      // Becoming visible as soon as a shown target is set lets the slide or fade-in be seen from
      // its first frame.
      if (!isSpringInHidingState(spring)) {
        setVisibility(View.VISIBLE);
      }
    }
  }
}
