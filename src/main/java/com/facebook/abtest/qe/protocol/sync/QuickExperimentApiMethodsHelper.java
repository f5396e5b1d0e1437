package com.facebook.abtest.qe.protocol.sync;

import android.net.Uri;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;

import java.util.List;

import javax.inject.Inject;

/**
 * Where the quick-experiment methods send their requests, and how the synced experiments are
 * written into one: "quick_experiments/NAME" for one experiment's meta info,
 * "UID/quick_experiments" for the user's assignments and "UID/quick_experiment_exposures" for
 * exposures.
 */
public class QuickExperimentApiMethodsHelper {
  private final ObjectMapper mObjectMapper;

  @Inject
  public QuickExperimentApiMethodsHelper(ObjectMapper objectMapper) {
    mObjectMapper = objectMapper;
  }

  public static String getRelativeUriForInfoFetch(SyncQuickExperimentParams params) {
    return "quick_experiments/" + Uri.encode(params.getExperimentName());
  }

  public static String getRelativeUriForUserInfoFetch(String uid) {
    return Uri.encode(uid) + "/quick_experiments";
  }

  public static String getRelativeUriForLogging(String uid) {
    return Uri.encode(uid) + "/quick_experiment_exposures";
  }

  /**
   * The experiments as a JSON array of {"name", "hash"}, in the order given.
   */
  public String getExperimentsParam(List<SyncQuickExperimentParams> experiments) {
    ArrayNode array = mObjectMapper.createArrayNode();
    for (SyncQuickExperimentParams experiment : experiments) {
      array.addObject()
          .put("name", experiment.getExperimentName())
          .put("hash", experiment.getHash());
    }
    return array.toString();
  }
}
