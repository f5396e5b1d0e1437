/*
 * Holds a folder's shortcuts in list order and keeps each registered FolderListener informed as
 * they change: add, remove and updatePosition change the contents and then call onItemsChanged on
 * every listener, while setTitle calls only onTitleChanged. The nested Builder reads one folder
 * row from a cursor into a new FolderInfo with a fixed capacity. onAddToDatabase adds the title to
 * the columns the base class writes. The capacity is read only by isFull and trim, so add itself
 * accepts items past it.
 */
package com.facebook.dash.launchables.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.google.common.collect.Lists;

import java.util.List;

/**
 * A folder of shortcuts (itemType 2). It holds at most its capacity, one grid's worth of cells,
 * and tells its listeners of each change.
 */
public class FolderInfo extends ItemInfo {
  public CharSequence title;
  /**
   * getContents hands out this same list, so changes made through it reach no listener.
   */
  public List<ShortcutInfo> contents = Lists.newArrayList();

  private final int mCapacity;
  private final List<FolderListener> mListeners = Lists.newArrayList();

  public FolderInfo(int capacity) {
    itemType = 2;
    mCapacity = capacity;
  }

  /**
   * Listeners get onAdd before onItemsChanged, and the item is appended without checking isFull.
   */
  public void add(ShortcutInfo item) {
    contents.add(item);
    for (FolderListener listener : mListeners) {
      listener.onAdd(item);
    }
    itemsChanged();
  }

  /**
   * List.remove drops the first equal element; if the item is absent the list stays the same but
   * the listeners are still called.
   */
  public void remove(ShortcutInfo item) {
    contents.remove(item);
    for (FolderListener listener : mListeners) {
      listener.onRemove(item);
    }
    itemsChanged();
  }

  /**
   * Moves the item to the index and numbers every item's cellX by its new place, the order the
   * model sorts folders by when it loads them.
   */
  public void updatePosition(int index, ShortcutInfo item) {
    // Because the item is removed before it is inserted, the index counts places in the list
    // without it: for [A, B, C], updatePosition(2, A) gives [B, C] and then [B, C, A], with cellX
    // 0, 1 and 2. An index past the shortened size throws IndexOutOfBoundsException.
    contents.remove(item);
    contents.add(index, item);
    // Every item is renumbered, not just the moved one, so cellX always runs 0 to size-1 with no
    // gaps after a move.
    for (int i = 0; i < contents.size(); i++) {
      contents.get(i).cellX = i;
    }
    itemsChanged();
  }

  public ShortcutInfo get(int index) {
    return contents.get(index);
  }

  public List<ShortcutInfo> getContents() {
    return contents;
  }

  public int getSize() {
    return contents.size();
  }

  public boolean isEmpty() {
    return contents.isEmpty();
  }

  public boolean isFull() {
    // Uses >= so a folder already holding more than its capacity, for example straight after
    // loading, still counts as full.
    return contents.size() >= mCapacity;
  }

  /**
   * Drops the items past the capacity.
   */
  public void trim() {
    // Drops from the end, so the last items in list order are lost, and no listener hears of the
    // removal.
    while (contents.size() > mCapacity) {
      contents.remove(contents.size() - 1);
    }
  }

  public void setTitle(CharSequence title) {
    this.title = title;
    for (FolderListener listener : mListeners) {
      listener.onTitleChanged(title);
    }
  }

  /**
   * There is no duplicate check, so a listener added twice is called twice for each change.
   */
  public void addListener(FolderListener listener) {
    mListeners.add(listener);
  }

  public void removeListener(FolderListener listener) {
    mListeners.remove(listener);
  }

  private void itemsChanged() {
    for (FolderListener listener : mListeners) {
      listener.onItemsChanged();
    }
  }

  @Override
  void onAddToDatabase(ContentValues values) {
    super.onAddToDatabase(values);
    // The title is stored as a plain string; a null title writes SQL NULL to the column.
    values.put("title", title != null ? title.toString() : null);
  }

  @Override
  public String toString() {
    return "FolderInfo(id=" + id + " title=" + title + " size=" + contents.size() +
        " container=" + container + " screen=" + screen + " cellX=" + cellX + " cellY=" + cellY +
        ")";
  }

  public interface FolderListener {
    public void onAdd(ShortcutInfo item);

    public void onRemove(ShortcutInfo item);

    public void onTitleChanged(CharSequence title);

    public void onItemsChanged();
  }

  /**
   * Builds a folder from its row of a favorites table.
   */
  public static class Builder {
    private final int mCapacity;

    public Builder(int capacity) {
      mCapacity = capacity;
    }

    /**
     * Only the id, title, container, screen, cellX and cellY columns are read; contents start
     * empty, spans keep their defaults and itemType is 2 from the constructor. A missing column
     * makes getColumnIndexOrThrow throw IllegalArgumentException.
     */
    public FolderInfo buildFromCursor(Cursor c) {
      FolderInfo folderInfo = new FolderInfo(mCapacity);
      folderInfo.id = c.getLong(c.getColumnIndexOrThrow("_id"));
      folderInfo.title = c.getString(c.getColumnIndexOrThrow("title"));
      folderInfo.container = c.getInt(c.getColumnIndexOrThrow("container"));
      folderInfo.screen = c.getInt(c.getColumnIndexOrThrow("screen"));
      folderInfo.cellX = c.getInt(c.getColumnIndexOrThrow("cellX"));
      folderInfo.cellY = c.getInt(c.getColumnIndexOrThrow("cellY"));
      return folderInfo;
    }
  }
}
