package com.facebook.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.facebook.R;
import com.facebook.debug.tracer.Tracer;
import com.facebook.inject.FbInjector;
import com.google.common.base.Preconditions;

/**
 * A RelativeLayout that finds the injector and its child views for its subclasses. With the
 * traceAs attribute set, its measure and layout passes are timed under that name.
 */
public class CustomRelativeLayout extends RelativeLayout {

  private final String mTraceName;

  public CustomRelativeLayout(Context context) {
    this(context, null);
  }

  public CustomRelativeLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CustomRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomRelativeLayout);
    mTraceName = a.getString(R.styleable.CustomRelativeLayout_traceAs);
    a.recycle();
  }

  public FbInjector getInjector() {
    return FbInjector.get(getContext());
  }

  /**
   * @return the descendant view with this id, which must exist
   */
  public View getView(int id) {
    return Preconditions.checkNotNull(findViewById(id));
  }

  @Override
  protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    Tracer tracer = mTraceName == null ? null : Tracer.startTracer(mTraceName + ".onMeasure");
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    if (tracer != null) {
      tracer.stop();
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    Tracer tracer = mTraceName == null ? null : Tracer.startTracer(mTraceName + ".onLayout");
    super.onLayout(changed, left, top, right, bottom);
    if (tracer != null) {
      tracer.stop();
    }
  }
}
