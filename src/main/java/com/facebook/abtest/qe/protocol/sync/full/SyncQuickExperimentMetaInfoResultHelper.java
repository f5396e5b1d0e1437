/*
 * Converts experiment definitions between Jackson JSON and SyncQuickExperimentMetaInfoResult.
 * parseResponse handles server replies and names the result from the request params. toJSON and
 * fromJSON form a string round trip, with fromJSON taking the name from the id field. Both parsing
 * routes end in parseJSON, which keeps only parameter blocks for listed groups and only string or
 * accepted asset-typed values.
 */
package com.facebook.abtest.qe.protocol.sync.full;

import com.facebook.abtest.qe.protocol.sync.SyncQuickExperimentParams;
import com.facebook.common.util.StringUtil;
import com.facebook.debug.log.BLog;
import com.fasterxml.jackson.core.JsonEncoding;
import com.fasterxml.jackson.core.JsonFactory;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableMap;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;
import javax.inject.Inject;

public class SyncQuickExperimentMetaInfoResultHelper {
  private final static Class<?> TAG = SyncQuickExperimentMetaInfoResultHelper.class;

  /**
   * Field names shared by toJSON and parseJSON; parseJSON expects id (when no name is given),
   * groups, params, default_group and expiration to be present in the node.
   */
  private static final String ID_KEY = "id";
  private static final String GROUPS_KEY = "groups";
  private static final String PARAMS_KEY = "params";
  private static final String DEFAULT_GROUP_KEY = "default_group";
  private static final String EXPIRATION_KEY = "expiration";

  private static final String TYPE_KEY = "type";

  private static final String VALUE_KEY = "value";

  // Asset types accepted for object-valued params
  private static final int TYPE_TRANSLATION = 2;

  /**
   * Asset type for static resources; parseJSON drops any object whose type is neither this value
   * nor the translation type.
   */
  private static final int TYPE_STATIC_RESOURCE = 1;


  private final ObjectMapper mObjectMapper;

  @Inject
  public SyncQuickExperimentMetaInfoResultHelper(ObjectMapper objectMapper) {
    mObjectMapper = objectMapper;
  }

  @Nullable
  public SyncQuickExperimentMetaInfoResult parseResponse(
      JsonNode responseNode,
      SyncQuickExperimentParams syncFullQuickExperimentInfoParams) {
    SyncQuickExperimentMetaInfoResult result = null;

    // A null response or null params yields null rather than a partial result.
    if (responseNode != null && syncFullQuickExperimentInfoParams != null) {
      result =
          parseJSON(responseNode, syncFullQuickExperimentInfoParams.getExperimentName());
    }

    return result;
  }

  public String toJSON(SyncQuickExperimentMetaInfoResult config) {
    if (config == null) {
      return null;
    } else {
      // Output layout is {id, groups:[...], params:{group:{key:value}}, default_group,
      // expiration}, which parseJSON reads back.
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      try {
        JsonFactory jsonFactory = mObjectMapper.getJsonFactory();
        JsonGenerator jsonGenerator = jsonFactory.createJsonGenerator(out, JsonEncoding.UTF8);
        jsonGenerator.writeStartObject();
        jsonGenerator.writeStringField(ID_KEY, config.getExperimentName());
        jsonGenerator.writeArrayFieldStart(GROUPS_KEY);
        for (String group : config.getGroups()) {
          jsonGenerator.writeString(group);
        }
        jsonGenerator.writeEndArray();

        jsonGenerator.writeObjectFieldStart(PARAMS_KEY);
        Map<String, Map<String, String>> configs = config.getGroupConfigs();
        for (String groupName : configs.keySet()) {
          Map<String, String> groupConfigObj = configs.get(groupName);
          jsonGenerator.writeObjectFieldStart(groupName);
          // A group mapped to null still gets an empty object, so it survives a round trip as an
          // empty map.
          if (groupConfigObj != null) {
            for (Map.Entry<String, String> mapEntry : groupConfigObj.entrySet()) {
              jsonGenerator.writeStringField(mapEntry.getKey(), mapEntry.getValue());
            }
          }
          jsonGenerator.writeEndObject();
        }
        jsonGenerator.writeEndObject();

        // A null default group is written as JSON null, which parseJSON maps back to null.
        jsonGenerator.writeStringField(DEFAULT_GROUP_KEY, config.getDefaultGroup());
        jsonGenerator.writeNumberField(EXPIRATION_KEY, config.getExpiration());

        jsonGenerator.writeEndObject();
        jsonGenerator.close();
        return new String(out.toByteArray(), "UTF-8");
      } catch (IOException e) {
        BLog.w(TAG, "Exception while trying to convert SyncQuickExperimentMetaInfoResult to JSON", e);
        return "{}";
      }
    }
  }

  public SyncQuickExperimentMetaInfoResult fromJSON(String configJSON) {
    if (configJSON == null) {
      return null;
    } else {
      JsonFactory f = mObjectMapper.getJsonFactory();
      JsonNode jsonNode = null;
      try {
        JsonParser jp = f.createJsonParser(configJSON);
        jsonNode = mObjectMapper.readTree(jp);
      } catch (IOException e) {
        BLog.w(TAG, "Error parsing " + configJSON + ": " + e);
      }
      // Unparseable text leaves jsonNode null, so null is returned after the warning.
      if (jsonNode == null) {
        return null;
      }
      // No name is passed, so parseJSON takes the experiment name from the id field.
      return parseJSON(jsonNode, null);
    }
  }

  /**
   * Builds a result from the JSON node; the experiment name is read from the node
   * when none is given.
   */
  private static SyncQuickExperimentMetaInfoResult parseJSON(JsonNode json, String experimentName) {
    SyncQuickExperimentMetaInfoResult.Builder builder =
        new SyncQuickExperimentMetaInfoResult.Builder();

    String value = null;
    // A null or empty name falls back to the node's id text.
    if (StringUtil.isEmptyOrNull(experimentName)) {
      JsonNode name = json.get(ID_KEY);
      value = name.asText();
      builder.setExperimentName(value);
    } else {
      builder.setExperimentName(experimentName);
    }

    List<String> groups = new ArrayList<String>();
    JsonNode groupNodes = json.get(GROUPS_KEY);
    // groups can either be an Array [] with values or an object with key value pairs
    if (groupNodes.isObject()) {
      Iterator<String> groupNameIdx = groupNodes.fieldNames();
      while( groupNameIdx.hasNext() ) {
        groups.add(groupNodes.get(groupNameIdx.next()).asText());
      }
    } else {
      for (JsonNode groupNode : groupNodes) {
        groups.add(groupNode.asText());
      }
    }
    builder.setGroups(groups);

    ImmutableMap.Builder<String, Map<String, String>> groupsMapBuilder =
        new ImmutableMap.Builder<String, Map<String, String>>();
    JsonNode paramsNode = json.get(PARAMS_KEY);
    Iterator<String> groupKeys = paramsNode.fieldNames();
    while (groupKeys.hasNext()) {
      String groupName = groupKeys.next();
      // Param blocks for groups not in the list are skipped; with groups [control, test], a params
      // entry for other is dropped.
      if (groups.contains(groupName)) {
        JsonNode paramConfig = paramsNode.get(groupName);
        Iterator<String> fieldNames = paramConfig.fieldNames();

        ImmutableMap.Builder<String, String> paramsMapBuilder =
            new ImmutableMap.Builder<String, String>();
        while (fieldNames.hasNext()) {
          String fieldName = fieldNames.next();
          JsonNode paramNode = paramsNode.get(groupName).get(fieldName);
          // JSON null values are skipped; numbers and booleans fall through both branches and are
          // dropped too.
          if (!paramNode.isNull()) {
            if (paramNode.isObject()) {
              // Object params carry an asset type and a value.
              int type = paramNode.get(TYPE_KEY).asInt();
              String assetValue = paramNode.get(VALUE_KEY).asText();

              // Only types 1 and 2 keep their value text; e.g. {type:2, value:hi} stores hi, while
              // type 3 adds nothing.
              switch(type) {
                case TYPE_STATIC_RESOURCE:
                case TYPE_TRANSLATION:
                  paramsMapBuilder.put(fieldName, assetValue);
                  break;
                // By Default ignore Unknown Asset Types
              }
            } else if (paramNode.isTextual()) {
              paramsMapBuilder.put(fieldName, paramNode.asText());
            }
          }
        }
        // Each listed group present in params gets a map, which may be empty if every value was
        // dropped.
        groupsMapBuilder.put(groupName, paramsMapBuilder.build());
      }
    }
    builder.setGroupConfigs(groupsMapBuilder.build());

    JsonNode defaultGroupNode = json.get(DEFAULT_GROUP_KEY);
    // The isNull check matters because asText on a JSON null node gives the text null rather than
    // a null reference.
    builder.setDefaultGroup(
        defaultGroupNode.isNull() ? null : defaultGroupNode.asText());

    JsonNode expirationNode = json.get(EXPIRATION_KEY);
    // asLong gives the number, or 0 when the node can't be read as a long.
    builder.setExpiration(expirationNode.asLong());

    return builder.build();
  }

}
