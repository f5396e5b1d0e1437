/*
 * Stand-in for the ViewPager of the maker's fork of the support library, which is not served: it
 * is support-v4 r7's own ViewPager, which the build renames ViewPagerBase (pom.xml, "viewpager-base"),
 * plus the fork's setIgnoreTouchSlop, which the launcher's pager calls.
 */
package android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

import java.lang.reflect.Field;

/**
 * r7's ViewPager with a switch for its touch slop.
 */
public class ViewPager extends ViewPagerBase {

  private Integer mDefaultTouchSlop;

  public ViewPager(Context context) {
    super(context);
  }

  public ViewPager(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * When ignored, a drag starts with the first move rather than once the finger has passed the
   * touch slop; false restores the slop.
   */
  public void setIgnoreTouchSlop(boolean ignoreTouchSlop) {
    try {
      Field touchSlop = ViewPagerBase.class.getDeclaredField("mTouchSlop");
      touchSlop.setAccessible(true);
      if (mDefaultTouchSlop == null) {
        mDefaultTouchSlop = touchSlop.getInt(this);
      }
      touchSlop.setInt(this, ignoreTouchSlop ? 0 : mDefaultTouchSlop);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
