/*
 * Turns a list of ItemInfo into a Jackson ArrayNode, one ObjectNode per item in list order, with
 * the placement fields every item has plus fields chosen by the item's runtime type; toJSONString
 * renders that tree as text.
 */
package com.facebook.dash.launchables.model;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.util.List;

/**
 * Writes items as JSON for logging: one object per item with its type, place and, by kind, its
 * title, intent or widget component.
 */
public class LaunchablesItemSerializer {
  public JsonNode toJSON(List<ItemInfo> items) {
    ArrayNode array = JsonNodeFactory.instance.arrayNode();
    for (ItemInfo item : items) {
      ObjectNode node = array.addObject();
      // The id is not written, only the kind and placement.
      node.put("itemType", item.itemType);
      node.put("container", item.container);
      node.put("screen", item.screen);
      node.put("cellX", item.cellX);
      node.put("cellY", item.cellY);
      node.put("spanX", item.spanX);
      node.put("spanY", item.spanY);
      // An item that is none of the three kinds gets only the common fields; a null title or
      // intent is written as JSON null.
      if (item instanceof ShortcutInfo) {
        ShortcutInfo shortcut = (ShortcutInfo) item;
        node.put("title", shortcut.title != null ? shortcut.title.toString() : null);
        // toUri(0) writes the intent as a single intent URI string.
        node.put("intent", shortcut.intent != null ? shortcut.intent.toUri(0) : null);
      } else if (item instanceof FolderInfo) {
        FolderInfo folder = (FolderInfo) item;
        node.put("title", folder.title != null ? folder.title.toString() : null);
      } else if (item instanceof WidgetInfo) {
        // flattenToString gives package/class; a null componentName throws NullPointerException
        // here.
        node.put("component", ((WidgetInfo) item).componentName.flattenToString());
      }
    }
    return array;
  }

  public String toJSONString(List<ItemInfo> items) {
    return toJSON(items).toString();
  }
}
