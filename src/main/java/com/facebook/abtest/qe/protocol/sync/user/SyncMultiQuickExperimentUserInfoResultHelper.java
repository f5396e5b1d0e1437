/*
 * Turns the JSON body of the user sync call into a SyncMultiQuickExperimentUserInfoResult.
 * parseResponse walks the data array in order, and parseEntry maps each element to a result or to
 * null. Optional keys are read with path, so a missing key yields a missing node rather than null,
 * and their defaults come from Jackson's as-conversions.
 */
package com.facebook.abtest.qe.protocol.sync.user;

import com.fasterxml.jackson.databind.JsonNode;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Reads the user's assignments from the server's {"data": [{"name", "group", "in_experiment",
 * "hash", "params", "exposure_ttl_ms"}]}. An entry without a name or a group, as the server sends
 * for an experiment whose data the client already holds under the same hash, becomes null.
 */
public class SyncMultiQuickExperimentUserInfoResultHelper {
  private static final String DATA_KEY = "data";
  private static final String NAME_KEY = "name";
  private static final String GROUP_KEY = "group";
  private static final String IN_EXPERIMENT_KEY = "in_experiment";
  private static final String HASH_KEY = "hash";
  private static final String PARAMS_KEY = "params";
  private static final String EXPOSURE_TTL_KEY = "exposure_ttl_ms";

  @Inject
  public SyncMultiQuickExperimentUserInfoResultHelper() {
  }

  public SyncMultiQuickExperimentUserInfoResult parseResponse(JsonNode responseNode) {
    List<SyncQuickExperimentUserInfoResult> results =
        new ArrayList<SyncQuickExperimentUserInfoResult>();
    // With no data key, path returns a missing node, and iterating it yields nothing, so such a
    // reply gives an empty result list rather than an error.
    for (JsonNode entry : responseNode.path(DATA_KEY)) {
      // Null entries are added too, so there is one slot per array element and positions line up
      // with the reply.
      results.add(parseEntry(entry));
    }
    return new SyncMultiQuickExperimentUserInfoResult(results);
  }

  private static SyncQuickExperimentUserInfoResult parseEntry(JsonNode entry) {
    // isTextual fails for a missing key, a JSON null or a number, so only string names and groups
    // pass; this is what lets the get calls below skip null checks.
    if (!entry.path(NAME_KEY).isTextual() || !entry.path(GROUP_KEY).isTextual()) {
      return null;
    }
    ImmutableMap.Builder<String, String> params = ImmutableMap.builder();
    // On a missing or non-object params node, fields yields nothing, so the custom data becomes an
    // empty map.
    Iterator<Map.Entry<String, JsonNode>> fields = entry.path(PARAMS_KEY).fields();
    while (fields.hasNext()) {
      Map.Entry<String, JsonNode> field = fields.next();
      // Nested objects, arrays and JSON nulls inside params are dropped, and numbers and booleans
      // are kept as text; for example, n: 3 and on: true become the strings 3 and true.
      if (field.getValue().isValueNode() && !field.getValue().isNull()) {
        params.put(field.getKey(), field.getValue().asText());
      }
    }
    // A missing in_experiment reads as false, a missing hash as an empty string and a missing
    // exposure_ttl_ms as 0; a textual TTL such as 500 is parsed by asLong to 500.
    return new SyncQuickExperimentUserInfoResult.Builder()
        .setExperimentName(entry.get(NAME_KEY).asText())
        .setGroup(entry.get(GROUP_KEY).asText())
        .setIsInExperiment(entry.path(IN_EXPERIMENT_KEY).asBoolean())
        .setHash(entry.path(HASH_KEY).asText())
        .setCustomData(params.build())
        .setExposureTTLMs(entry.path(EXPOSURE_TTL_KEY).asLong())
        .build();
  }
}
