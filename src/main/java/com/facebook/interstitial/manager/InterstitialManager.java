package com.facebook.interstitial.manager;

import com.facebook.interstitial.api.FetchInterstitialResult;
import com.facebook.interstitial.api.InterstitialNUXFetchResult;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.annotation.Nullable;
import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Knows the app's interstitial controllers, reads the server's answer on which of their
 * interstitials the user is eligible for, and keeps the latest answer.
 */
@Singleton
public class InterstitialManager {
  private final Set<InterstitialController> mControllers;
  private final ObjectMapper mObjectMapper;
  private volatile ImmutableList<FetchInterstitialResult> mEligibleInterstitials =
      ImmutableList.of();

  @Inject
  public InterstitialManager(Set<InterstitialController> controllers, ObjectMapper objectMapper) {
    mControllers = controllers;
    mObjectMapper = objectMapper;
  }

  public Set<String> getAllInterstitialControllerIds() {
    ImmutableSet.Builder<String> ids = ImmutableSet.builder();
    for (InterstitialController controller : mControllers) {
      if (controller.getInterstitialId() != null) {
        ids.add(controller.getInterstitialId());
      }
    }
    return ids.build();
  }

  public Set<String> getAllGenericIntersitialTypes() {
    ImmutableSet.Builder<String> types = ImmutableSet.builder();
    for (InterstitialController controller : mControllers) {
      if (controller.getGenericInterstitialType() != null) {
        types.add(controller.getGenericInterstitialType());
      }
    }
    return types.build();
  }

  /**
   * Reads the rows of a fetch, from a parser at the start of their array. A row's nux_data is an
   * {@link InterstitialNUXFetchResult} and its nux_triggers an array of triggers.
   */
  public ArrayList<FetchInterstitialResult> deserializeInterstitialResultList(JsonParser jp)
      throws IOException {
    ArrayList<FetchInterstitialResult> results = Lists.newArrayList();
    while (jp.nextToken() == JsonToken.START_OBJECT) {
      JsonNode row = mObjectMapper.readTree(jp);
      JsonNode data = row.path("nux_data");
      List<InterstitialTrigger> triggers = Lists.newArrayList();
      for (JsonNode trigger : row.path("nux_triggers")) {
        triggers.add(mObjectMapper.treeToValue(trigger, InterstitialTrigger.class));
      }
      results.add(new FetchInterstitialResult(
          row.path("rank").asInt(),
          row.path("nux_id").textValue(),
          row.path("nux_type").textValue(),
          data.isObject() ? mObjectMapper.treeToValue(data, InterstitialNUXFetchResult.class) : null,
          triggers));
    }
    return results;
  }

  /**
   * Replaces the eligible interstitials with those of the latest fetch; none when it gave no
   * result.
   */
  public void resetEligibleInterstitialsWithFetchResults(
      @Nullable List<FetchInterstitialResult> results) {
    mEligibleInterstitials =
        results == null ? ImmutableList.<FetchInterstitialResult>of() : ImmutableList.copyOf(results);
  }

  public ImmutableList<FetchInterstitialResult> getEligibleInterstitials() {
    return mEligibleInterstitials;
  }
}
