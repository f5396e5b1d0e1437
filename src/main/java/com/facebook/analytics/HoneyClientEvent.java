package com.facebook.analytics;

import com.facebook.analytics.util.HoneyProtocolUtils;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;

import javax.annotation.Nullable;

/**
 * An event of the client app: a name, the module (part of the app) it comes from, an optional
 * instance id and app interface, the type and id of the thing it is about, and named parameters.
 * Uploaded as {"name", "time" (seconds), "module", "uuid", "app_interface", "object_type",
 * "object_id", "user", "process", "extra" (the parameters)}, each unset field left out.
 */
public class HoneyClientEvent extends HoneyAnalyticsEvent {
  private final ObjectNode mParams = new ObjectNode(JsonNodeFactory.instance);
  @Nullable private String mModule;
  @Nullable private String mUUID;
  @Nullable private String mAppInterface;
  @Nullable private String mObjectType;
  @Nullable private String mObjectId;

  public HoneyClientEvent(String name) {
    super(name);
  }

  @Override
  public HoneyClientEvent setTime(long time) {
    super.setTime(time);
    return this;
  }

  public HoneyClientEvent setModule(@Nullable String module) {
    mModule = module;
    return this;
  }

  @Nullable
  public String getModule() {
    return mModule;
  }

  public HoneyClientEvent setUUID(@Nullable String uuid) {
    mUUID = uuid;
    return this;
  }

  public HoneyClientEvent setAppInterface(@Nullable String appInterface) {
    mAppInterface = appInterface;
    return this;
  }

  /**
   * The kind of thing the event is about, such as a pager.
   */
  public HoneyClientEvent setObjectType(@Nullable String objectType) {
    mObjectType = objectType;
    return this;
  }

  /**
   * Which thing the event is about, such as the name of a launched app.
   */
  public HoneyClientEvent setObjectId(@Nullable String objectId) {
    mObjectId = objectId;
    return this;
  }

  public HoneyClientEvent addParameter(String name, @Nullable String value) {
    mParams.put(name, value);
    return this;
  }

  public HoneyClientEvent addParameter(String name, long value) {
    mParams.put(name, value);
    return this;
  }

  public HoneyClientEvent addParameter(String name, double value) {
    mParams.put(name, value);
    return this;
  }

  public HoneyClientEvent addParameter(String name, boolean value) {
    mParams.put(name, value);
    return this;
  }

  public HoneyClientEvent addParameter(String name, JsonNode value) {
    mParams.put(name, value);
    return this;
  }

  /**
   * Any other value, such as an enum's, goes as its text.
   */
  public HoneyClientEvent addParameter(String name, @Nullable Object value) {
    mParams.put(name, value != null ? value.toString() : null);
    return this;
  }

  @Override
  public ObjectNode toJson() {
    ObjectNode json = new ObjectNode(JsonNodeFactory.instance);
    json.put("name", type);
    if (getTime() != UNSET_TIME) {
      json.put("time", HoneyProtocolUtils.formatServerTime(getTime()));
    }
    putIfSet(json, "module", mModule);
    putIfSet(json, "uuid", mUUID);
    putIfSet(json, "app_interface", mAppInterface);
    putIfSet(json, "object_type", mObjectType);
    putIfSet(json, "object_id", mObjectId);
    putIfSet(json, "user", getUserId());
    putIfSet(json, "process", getProcessName());
    if (mParams.size() > 0) {
      json.put("extra", mParams);
    }
    return json;
  }

  private static void putIfSet(ObjectNode json, String name, @Nullable String value) {
    if (value != null) {
      json.put(name, value);
    }
  }

  @Override
  public String toString() {
    return toJson().toString();
  }
}
