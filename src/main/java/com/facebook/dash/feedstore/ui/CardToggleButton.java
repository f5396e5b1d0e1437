/*
 * Toggle button that shows a spring-animated CheckMarkDrawable at its right edge. The constructor
 * reads a size cap and four colours from CardToggleButton styled attributes and builds the
 * drawable with a SpringSystem from the injector. It also wires the drawable's redraw requests to
 * invalidate just the drawable's bounds. Each layout re-sizes the drawable and re-attaches it as
 * the right compound drawable, which is how the button's pressed and checked state reaches it.
 */
package com.facebook.dash.feedstore.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ToggleButton;

import com.facebook.R;
import com.facebook.inject.FbInjector;
import com.facebook.springs.SpringSystem;

/**
 * A ToggleButton with a custom on/off drawable.
 */
public class CardToggleButton extends ToggleButton {

  private CheckMarkDrawable mCheckMarkDrawable;
  /**
   * -1 means no cap; otherwise the check square is at most this many pixels wide.
   */
  private int mMaxCheckSize = -1;

  public CardToggleButton(Context context) {
    this(context, null);
  }

  public CardToggleButton(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CardToggleButton(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);

    // Each attribute falls back to a default when unset: no size cap, green when checked, grey
    // when unchecked, and the same two colours at alpha 64 while pressed.
    TypedArray attributes = context.getTheme().obtainStyledAttributes(attrs,
        R.styleable.CardToggleButton, 0, 0);
    mMaxCheckSize = attributes.getDimensionPixelSize(R.styleable.CardToggleButton_maxCheckSize, -1);
    int checkOnColour = attributes.getColor(R.styleable.CardToggleButton_checkOnColour,
        Color.rgb(115, 190, 115));
    int checkOffColour = attributes.getColor(R.styleable.CardToggleButton_checkOffColour,
        Color.rgb(115, 115, 115));
    int pressedCheckOnColour = attributes.getColor(R.styleable.CardToggleButton_pressedCheckOnColour,
        Color.argb(64, 115, 190, 115));
    int pressedCheckOffColour = attributes.getColor(R.styleable.CardToggleButton_pressedCheckOffColour,
        Color.argb(64, 115, 115, 115));
    // The TypedArray is returned for reuse here, so every value must be read before this call.
    attributes.recycle();

    setClickable(true);

    FbInjector injector = FbInjector.get(context);
    SpringSystem springSystem = injector.getInstance(SpringSystem.class);
    mCheckMarkDrawable = new CheckMarkDrawable(springSystem, mMaxCheckSize);
    mCheckMarkDrawable.setCheckOnColour(checkOnColour);
    mCheckMarkDrawable.setCheckOffColour(checkOffColour);
    mCheckMarkDrawable.setPressedCheckOnColour(pressedCheckOnColour);
    mCheckMarkDrawable.setPressedCheckOffColour(pressedCheckOffColour);
    // Runs before setDrawCallback, so the redraw requests from this first state change go nowhere.
    // The spring still starts moving toward the matching end value.
    mCheckMarkDrawable.setChecked(isChecked());
    mCheckMarkDrawable.setDrawCallback(new CheckMarkDrawable.RedrawCallback() {

      @Override
      public void requestRedraw() {
        // Invalidates only the check's area rather than the whole button.
        CardToggleButton.this.invalidate(mCheckMarkDrawable.getBounds());
      }
    });

  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    super.onLayout(changed, left, top, right, bottom);

    // The check is a square no larger than the shorter side, and is further capped by
    // mMaxCheckSize when that is set.
    int size = Math.min(getWidth(), getHeight());
    if (mMaxCheckSize != -1) {
      size = Math.min(mMaxCheckSize, size);
    }
    // Right-aligned and vertically centred, as a square of the check size. For example,
    // 200x100 with a 60 max gives bounds 140,20 to 200,80.
    int checkTop = (getHeight() - size) / 2;
    mCheckMarkDrawable.setBounds(getWidth() - size, checkTop, getWidth(), checkTop + size);
    // Set again on every layout so the compound drawable takes the new bounds. TextView passes the
    // button's drawable state, including pressed and checked, on to it.
    setCompoundDrawables(null, null, mCheckMarkDrawable, null);
  }
}
