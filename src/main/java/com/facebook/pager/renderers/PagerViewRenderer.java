package com.facebook.pager.renderers;

/**
 * Draws the pages of a {@link com.facebook.pager.PagerViewController}. Each update of the
 * controller runs between {@link #beginTransaction()} and {@link #endTransaction()}: the pages on
 * screen are rendered, then the pages that left are recycled.
 */
public interface PagerViewRenderer<T> {

  void beginTransaction();

  /**
   * Draws an item at a raw page position.
   *
   * @param offset where the page's left edge is, from the viewport's left edge
   * @param isVisible whether any of the page is in the viewport
   */
  void render(T dataObject, int position, float offset, float width, float height, boolean isVisible);

  /**
   * The page at this raw position left the pages drawn; its view may be reused.
   */
  void recycle(T dataObject, int position);

  void centerPositionDidChange(int rawPosition, int wrappedPosition, T dataObject);

  void endTransaction();
}
