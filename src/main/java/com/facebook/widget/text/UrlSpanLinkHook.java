package com.facebook.widget.text;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.text.Layout;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A hook that gives a TextView selection highlighting of URLSpans.
 *
 * Instantiate, and call onTouchEvent, onDraw when corresponding TextView methods are invoked.
 */
public class UrlSpanLinkHook implements BetterTextViewHook {

  /**
   * An interface for objects interested in being notified when a URLSpan is clicked.
   */
  public interface Listener {

    /**
     * Handle a span click.
     * @param span
     *     The URLSpan that was clicked.
     * @param view
     *     The TextView containing the clicked URLSpan.
     * @return
     *     true if the click was handled, false otherwise.
     */
    boolean onSpanClick(URLSpan span, TextView view);
  }

  private final TextView textView;
  private final Paint urlHighlightPaint;
  private URLSpan selectedUrlSpan;
  /**
   * Reused on every draw to avoid allocating a path per frame.
   */
  private Path tmpPath = new Path();
  private Listener listener = null;

  /**
   * Construct an instance with the given TextView to be hooked with this URL click behavior,
   * and the given color to highlight the URL on click.
   * Wiring of the hooks provided by this class (e.g. the results of onTouchEvent and onDraw)
   * from TextView must be done by the user of this class.
   * @param textView
   *    The TextView that may have URLSpans, which is hooked with this hook,
   *    i.e. it is expected to forward its calls to its onTouchEvent and onDraw to these methods.
   * @param color
   *    The color that a URL gets highlighted to when clicked.
   */
  public UrlSpanLinkHook(TextView textView, int color) {
    this.textView = textView;
    this.urlHighlightPaint = new Paint();
    urlHighlightPaint.setColor(color);
    urlHighlightPaint.setStyle(Paint.Style.FILL_AND_STROKE);
  }

  /**
   * Construct an instance with the given TextView to be hooked with this URL click behavior.
   * Wiring of the hooks provided by this class (e.g. the results of onTouchEvent and onDraw)
   * from TextView must be done by the user of this class.
   * Note: A constructor is provided that similarly takes a hexadecimal color to which a URL
   * is highlighted when clicked.
   * @param textView The TextView that may have URLSpans, which is hooked with this hook,
   * i.e. it is expected to forward its calls to its onTouchEvent and onDraw to these methods.
   */
  public UrlSpanLinkHook(TextView textView) {
    this(textView, Color.LTGRAY);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    // Non-spanned text has no URLSpans, so the touch is left to the TextView unchanged.
    if (!(textView.getText() instanceof Spanned)) {
      // Since we only support URL clicks, not much to do here.
      return false;
    }

    int action = event.getAction();
    if (action == MotionEvent.ACTION_DOWN) {
      // Records the span under the finger, or null, and redraws so onDraw shows or removes the
      // highlight.
      selectedUrlSpan = getUrlSpanForEvent(event);
      textView.invalidate();
    } else if (action == MotionEvent.ACTION_UP) {
      if (selectedUrlSpan != null) {
        URLSpan tmp = getUrlSpanForEvent(event);
        // A click fires only when the finger lifts over the same span instance it went down on.
        // Lifting elsewhere just drops the highlight.
        if (selectedUrlSpan == tmp) {
          URLSpan clickedSpan = selectedUrlSpan;
          // Selection is cleared before dispatch, so the highlight is gone and this event returns
          // false even though a click happened.
          selectedUrlSpan = null;
          textView.invalidate();
          // The listener gets first refusal; the span's own onClick runs if there is no listener
          // or it returns false.
          if (listener == null || !listener.onSpanClick(clickedSpan, textView)) {
            clickedSpan.onClick(textView);
          }
        } else {
          selectedUrlSpan = null;
          textView.invalidate();
        }
      }
    } else if (action == MotionEvent.ACTION_CANCEL) {
      if (selectedUrlSpan != null) {
        selectedUrlSpan = null;
        textView.invalidate();
      }
    }
    // True only while a span is held down, so a touch that starts on a link keeps receiving the
    // rest of the gesture. ACTION_MOVE leaves the state unchanged.
    return selectedUrlSpan != null;
  }

  @Override
  public void onDraw(Canvas canvas) {
    if (selectedUrlSpan != null) {
      canvas.save();

      Rect r = getTextLayoutRect();
      // The layout's coordinates start at the padded content corner, so the canvas is shifted by
      // the total padding.
      canvas.translate(r.left, r.top);

      Layout layout = textView.getLayout();
      Spanned spanned = (Spanned) textView.getText();

      int start = spanned.getSpanStart(selectedUrlSpan);
      int end = spanned.getSpanEnd(selectedUrlSpan);

      layout.getSelectionPath(start, end, tmpPath);
      canvas.drawPath(tmpPath, urlHighlightPaint);

      canvas.restore();
    }
  }

  private URLSpan getUrlSpanForEvent(MotionEvent event) {
    int x = (int) event.getX();
    int y = (int) event.getY();
    Rect textRect = getTextLayoutRect();
    // Touches in the padding never select a span.
    if (!textRect.contains(x, y)) {
      return null;
    }
    // Converts view coordinates to layout coordinates: with 10px left padding, a touch at x = 25
    // maps to 15.
    x -= textView.getTotalPaddingLeft();
    y -= textView.getTotalPaddingTop();
    Layout layout = textView.getLayout();
    int lineNum = layout.getLineForVertical(y);
    int offset = layout.getOffsetForHorizontal(lineNum, x);
    Spanned spanned = (Spanned) textView.getText();
    URLSpan[] spans = spanned.getSpans(offset, offset, URLSpan.class);
    // When several URLSpans cover the offset, the first one returned is used.
    return spans.length > 0 ? spans[0] : null;
  }

  public void setListener(Listener listener) {
    this.listener = listener;
  }

  /**
   * The content area in view-local coordinates, inset by the total padding, including any compound
   * drawables.
   */
  private Rect getTextLayoutRect() {
    Rect r = new Rect(0, 0, textView.getWidth(), textView.getHeight());
    r.left += textView.getTotalPaddingLeft();
    r.top += textView.getTotalPaddingTop();
    r.bottom -= textView.getTotalPaddingBottom();
    r.right -= textView.getTotalPaddingRight();
    return r;
  }

}
