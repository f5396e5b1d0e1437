/*
 * Adds one interstitial fetch to a batched configuration request and applies its answer.
 * getOperations asks InterstitialManager for every controller id and generic type, wraps them in
 * FetchInterstitialsParams and builds a single FetchInterstitialsMethod operation.
 * onOperationResult then takes that operation's result list and hands it back to the manager to
 * reset which interstitials are eligible.
 */
package com.facebook.interstitial.configuration;

import com.facebook.config.background.AbstractConfigurationAndLoginComponent;
import com.facebook.http.protocol.BatchComponent;
import com.facebook.http.protocol.BatchOperation;
import com.facebook.interstitial.api.FetchInterstitialResult;
import com.facebook.interstitial.api.FetchInterstitialsMethod;
import com.facebook.interstitial.api.FetchInterstitialsParams;
import com.facebook.interstitial.manager.InterstitialManager;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Responsible for fetching active interstitials within a batched service call
 */
public class InterstitialConfigurationComponent extends AbstractConfigurationAndLoginComponent {
  private final FetchInterstitialsMethod mFetchInterstitialsMethod;
  private final InterstitialManager mInterstitialManager;

  @Inject
  public InterstitialConfigurationComponent(
      FetchInterstitialsMethod fetchInterstitialsMethod,
      InterstitialManager interstitialManager) {
    this.mFetchInterstitialsMethod = fetchInterstitialsMethod;
    this.mInterstitialManager = interstitialManager;
  }

  @Override
  public BatchComponent getBatchComponent() {
    // A new inner instance is made on each call; because it is non-static, it reads the outer
    // component's method and manager fields.
    return new MyBatchComponent();
  }

  private class MyBatchComponent implements BatchComponent {
    @Override
    public List<BatchOperation> getOperations() {
      FetchInterstitialsParams methodParams = new FetchInterstitialsParams(
          ImmutableList.copyOf(mInterstitialManager.getAllInterstitialControllerIds()),
          ImmutableList.copyOf(mInterstitialManager.getAllGenericIntersitialTypes())
      );

      // The operation name is the key under which onOperationResult finds this result, so the two
      // must stay the same.
      BatchOperation<FetchInterstitialsParams, ArrayList<FetchInterstitialResult>> op =
          BatchOperation
              .newBuilder(mFetchInterstitialsMethod, methodParams)
              .setName(FetchInterstitialsMethod.FRIENDLY_NAME)
              .build();

      return ImmutableList.<BatchOperation>of(op);
    }

    @Override
    public void onOperationResult(Map<String, Object> results) {
      // Unchecked cast of the batch result; if there is no entry under the name, null is passed on
      // to the manager.
      List<FetchInterstitialResult> fetchInterstitialResults =
          (List<FetchInterstitialResult>) results.get(FetchInterstitialsMethod.FRIENDLY_NAME);

      mInterstitialManager.resetEligibleInterstitialsWithFetchResults(fetchInterstitialResults);
    }
  }
}
