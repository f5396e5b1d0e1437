/*
 * Serves two background operations for quick experiments. A SYNC_QE request records the fetch
 * time, the locale and the recent user id hashes in preferences. It then sends one batch of API
 * calls: a single multi-experiment user-info request, plus one meta-info request per experiment
 * when full sync is enabled. It gathers the replies into bundles keyed by experiment name. A
 * LOG_TO_QE request runs the logging method once, with parameters taken from the operation bundle.
 * The memory cache and the expiration strategy are read both when the batch is built and when its
 * results are read back, and the op names built from experiment names tie these two steps
 * together.
 */
package com.facebook.abtest.qe.service;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Pair;

import com.facebook.abtest.qe.QuickExperimentExpirationStrategy;
import com.facebook.abtest.qe.annotations.IsFullExperimentSyncEnabled;
import com.facebook.abtest.qe.annotations.LoggedInUserIdHash;
import com.facebook.abtest.qe.cache.QuickExperimentMemoryCache;
import com.facebook.abtest.qe.data.QuickExperimentConfigPrefKeys;
import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.facebook.abtest.qe.log.RecentUIDsUtil;
import com.facebook.abtest.qe.protocol.sync.Logging.QuickExperimentLoggingMethod;
import com.facebook.abtest.qe.protocol.sync.QuickExperimentLoggingParams;
import com.facebook.abtest.qe.protocol.sync.SyncMultiQuickExperimentParams;
import com.facebook.abtest.qe.protocol.sync.SyncQuickExperimentParams;
import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoMethod;
import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoResult;
import com.facebook.abtest.qe.protocol.sync.user.SyncMultiQuickExperimentUserInfoMethod;
import com.facebook.abtest.qe.protocol.sync.user.SyncMultiQuickExperimentUserInfoResult;
import com.facebook.abtest.qe.protocol.sync.user.SyncQuickExperimentUserInfoResult;
import com.facebook.abtest.qe.utils.LocaleUtil;
import com.facebook.auth.annotations.LoggedInUserId;
import com.facebook.common.time.Clock;
import com.facebook.fbservice.service.BlueServiceHandler;
import com.facebook.fbservice.service.ErrorCode;
import com.facebook.fbservice.service.OperationParams;
import com.facebook.fbservice.service.OperationResult;
import com.facebook.fbservice.service.OperationType;
import com.facebook.http.protocol.ApiMethod;
import com.facebook.http.protocol.ApiMethodRunner;
import com.facebook.http.protocol.BatchOperation;
import com.facebook.http.protocol.MethodBatcher;
import com.facebook.http.protocol.SingleMethodRunner;
import com.facebook.prefs.shared.FbSharedPreferences;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;
import javax.inject.Provider;

public class QuickExperimentSyncServiceHandler implements BlueServiceHandler {
  /**
   * Bundle key under which a LOG_TO_QE operation must carry its QuickExperimentLoggingParams.
   */
  public static final String EXPERIMENT_LOGGING_PARAMS_KEY = "experiment_logging_params";

  /**
   * Per-experiment meta op names are this prefix plus the experiment name, so "foo" becomes
   * "sync_meta_foo"; results are read back from the batch under that same name.
   */
  public static final String META_SYNC_OP_PREFIX = "sync_meta_";
  /**
   * Name of the single user-info op in each sync batch; its result is fetched from the batch by
   * this name.
   */
  public static final String USER_SYNC_OP = "sync_user_experiments";

  private final LocaleUtil mLocaleUtil;
  private final MethodBatcher mGraphMethodBatcher;
  /**
   * Read on each sync rather than once, so the id of whoever is logged in at that moment is used.
   */
  private final Provider<String> mLoggedInUserIdProvider;
  private final FbSharedPreferences mFbSharedPreferences;
  private final SyncMultiQuickExperimentUserInfoMethod mSyncMultiQuickExperimentUserInfoMethod;
  private final SyncQuickExperimentMetaInfoMethod mSyncQuickExperimentMetaInfoMethod;
  private final QuickExperimentLoggingMethod mQuickExperimentLoggingMethod;
  /**
   * Read once per non-expired experiment while the batch is built, not once per sync.
   */
  private final Provider<Boolean> mIsFullExperimentSyncEnabled;
  private final QuickExperimentMemoryCache mQuickExperimentMemoryCache;
  private final QuickExperimentExpirationStrategy mQuickExperimentExpirationStrategy;
  /**
   * A new runner is obtained for each logging operation.
   */
  private final Provider<SingleMethodRunner> mSingleMethodRunnerProvider;
  private final Clock mClock;
  private final RecentUIDsUtil mRecentUIDsUtil;
  private final Provider<String> mLoggedInUserIdHashProvider;

  @Inject
  public QuickExperimentSyncServiceHandler(MethodBatcher methodBatcher,
                                           @LoggedInUserId Provider<String> loggedInUserIdProvider,
                                           LocaleUtil localeUtil,
                                           FbSharedPreferences fbSharedPreferences,
                                           SyncMultiQuickExperimentUserInfoMethod syncMultiQuickExperimentUserInfoMethod,
                                           SyncQuickExperimentMetaInfoMethod syncQuickExperimentMetaInfoMethod,
                                           QuickExperimentLoggingMethod quickExperimentLoggingMethod,
                                           @IsFullExperimentSyncEnabled Provider<Boolean> isFullExperimentSyncEnabled,
                                           QuickExperimentMemoryCache quickExperimentMemoryCache,
                                           QuickExperimentExpirationStrategy quickExperimentExpirationStrategy,
                                           Provider<SingleMethodRunner> singleMethodRunnerProvider,
                                           Clock clock,
                                           RecentUIDsUtil recentUIDsUtil,
                                           @LoggedInUserIdHash Provider<String> loggedInUserIdHashProvider) {
    mGraphMethodBatcher = methodBatcher;
    mLoggedInUserIdProvider = loggedInUserIdProvider;
    mLocaleUtil = localeUtil;
    mFbSharedPreferences = fbSharedPreferences;
    mSyncMultiQuickExperimentUserInfoMethod = syncMultiQuickExperimentUserInfoMethod;
    mSyncQuickExperimentMetaInfoMethod = syncQuickExperimentMetaInfoMethod;
    mQuickExperimentLoggingMethod = quickExperimentLoggingMethod;
    mIsFullExperimentSyncEnabled = isFullExperimentSyncEnabled;
    mQuickExperimentMemoryCache = quickExperimentMemoryCache;
    mQuickExperimentExpirationStrategy = quickExperimentExpirationStrategy;
    mSingleMethodRunnerProvider = singleMethodRunnerProvider;
    mClock = clock;
    mRecentUIDsUtil = recentUIDsUtil;
    mLoggedInUserIdHashProvider = loggedInUserIdHashProvider;
  }

  @Override
  public OperationResult handleOperation(OperationParams operationParams) throws Exception {
    // Only two types are handled; any other type throws IllegalArgumentException instead of
    // returning an error result.
    OperationType type = operationParams.getType();
    OperationResult result;

    if (OperationTypes.SYNC_QE.equals(type)) {
      result = handleSyncQuickExperiments();
    } else if (OperationTypes.LOG_TO_QE.equals(type)) {
      result = handleQuickExperimentLogging(operationParams);
    } else {
      throw new IllegalArgumentException("Unknown operation type: " + type);
    }
    return result;
  }

  private OperationResult handleSyncQuickExperiments() throws Exception {
    // The batch is created before the id check, so when the check fails it is simply dropped
    // without running.
    final ApiMethodRunner.Batch batch = mGraphMethodBatcher.newBatch();
    final String currentUid = mLoggedInUserIdProvider.get();
    final String currentUidHash = mLoggedInUserIdHashProvider.get();
    // When either value is missing, the error is returned before any preference is written or any
    // request is sent.
    if ((null == currentUid) || (null == currentUidHash)) {
      return OperationResult.forError(ErrorCode.OTHER, "UID or UID Hash unavailable");
    }

    // Preferences are committed before the batch runs, so the fetch time and locale are recorded
    // even if the network call then throws.
    updateQuickExperimentPrefValues(currentUidHash);

    ArrayList<BatchOperation> batchOperations = buildBatchOperations(currentUid);
    for (BatchOperation batchOperation : batchOperations) {
      batch.addOperation(batchOperation);
    }

    // Runs every added op together; results are then read one by one with getResult, using the
    // names set in createBatchOp.
    batch.run("handleGetQEs");

    // syncedExperiments marks each experiment that got a user or a meta result with true; the
    // other two bundles hold the result parcelables under the experiment name.
    Bundle syncedExperiments = new Bundle();
    Bundle syncedUserExperimentInfos = new Bundle();
    Bundle syncedMetaExperimentInfos = new Bundle();

    // The cast relies on the op named USER_SYNC_OP having been built with the multi-experiment
    // user-info method.
    Map<String, SyncQuickExperimentUserInfoResult> userResults =
      computeUserResults((SyncMultiQuickExperimentUserInfoResult) batch.getResult(USER_SYNC_OP));
    for(Map.Entry<String, SyncQuickExperimentUserInfoResult> userResult : userResults.entrySet()) {
      syncedExperiments.putBoolean(userResult.getKey(), true);
      syncedUserExperimentInfos.putParcelable(userResult.getKey(), userResult.getValue());
    }

    Map<String, SyncQuickExperimentMetaInfoResult> metaResults =
      computeMetaResults(batch);
    for(Map.Entry<String, SyncQuickExperimentMetaInfoResult> metaInfoResult : metaResults.entrySet()) {
      // An experiment with both a user and a meta result is marked true twice, which leaves one
      // entry.
      syncedExperiments.putBoolean(metaInfoResult.getKey(), true);
      syncedMetaExperimentInfos.putParcelable(metaInfoResult.getKey(), metaInfoResult.getValue());
    }

    // The success result carries the name-to-true bundle as its main data and the two detail
    // bundles under the keys "sync_user" and "sync_meta".
    return OperationResult.forSuccess(
      syncedExperiments,
      Pair.create("sync_user", syncedUserExperimentInfos),
      Pair.create("sync_meta", syncedMetaExperimentInfos));
  }

  /**
   * Stores the fetch time, the current locale and the recent user id hashes.
   * @param currentUidHash User Id Hash of the current User.
   */
  private void updateQuickExperimentPrefValues(String currentUidHash) {
    // All three values go through one editor and are written by the single commit at the end.
    FbSharedPreferences.Editor editor = mFbSharedPreferences.edit();
    editor.putLong(QuickExperimentConfigPrefKeys.QE_LAST_FETCH_TIME_MS, mClock.now());
    editor.putString(QuickExperimentConfigPrefKeys.QE_LAST_FETCH_LOCALE, mLocaleUtil.getCurrentLocale());
    // The stored string comes from RecentUIDsUtil, which is given the current hash.
    editor.putString(QuickExperimentConfigPrefKeys.PREF_KEY_LATEST_UID_HASHES,
      mRecentUIDsUtil.computeLatestUIDHashesString(currentUidHash));
    editor.commit();
  }

  /**
   * For example, with non-expired experiments a and b and full sync on, this returns sync_meta_a,
   * sync_meta_b and then sync_user_experiments: three ops.
   */
  private ArrayList<BatchOperation> buildBatchOperations(String currentUid) {
    ArrayList<BatchOperation> batchOperations = Lists.newArrayList();

    // One builder collects every experiment for the combined user-info request, all under the
    // current user id.
    SyncMultiQuickExperimentParams.Builder builder = new SyncMultiQuickExperimentParams.Builder().setUid(currentUid);

    for (String experimentName : mQuickExperimentMemoryCache.getExperiments()) {
      // Expired experiments are left out of both the user and the meta requests.
      if (!mQuickExperimentExpirationStrategy.isExperimentExpired(experimentName)) {
        QuickExperimentInfo experimentInfo = mQuickExperimentMemoryCache.getExperimentInfo(experimentName);
        // When the cache has a name but no info for it, an empty hash is sent in its place.
        String l32CacheHash = (null == experimentInfo) ? "" : experimentInfo.getHash();
        builder.addQuickExperimentParams(experimentName, l32CacheHash);
        if (mIsFullExperimentSyncEnabled.get()) {
          batchOperations.add(createBatchOp(getMetaOpName(experimentName),
            mSyncQuickExperimentMetaInfoMethod,
            new SyncQuickExperimentParams(experimentName, l32CacheHash)));
        }
      }
    }
    // The user op is always added last, even when every experiment is expired; the request then
    // carries only the user id.
    batchOperations.add(createBatchOp(USER_SYNC_OP,
      mSyncMultiQuickExperimentUserInfoMethod,
      builder.build()));
    return batchOperations;
  }

  /**
   * The first argument becomes the op name that batch.getResult is later keyed on; it is used for
   * the meta ops as well as the user op.
   */
  private BatchOperation createBatchOp(String userSyncOp, ApiMethod apiMethod, Parcelable requestPayload) {
    return BatchOperation.newBuilder(apiMethod, requestPayload)
      .setName(userSyncOp)
      .build();
  }

  /**
   * Null entries and expired experiments are dropped; if a name appears twice in the results, the
   * later entry replaces the earlier one in the map.
   */
  private Map<String, SyncQuickExperimentUserInfoResult> computeUserResults(SyncMultiQuickExperimentUserInfoResult
                                                                              syncMultiQuickExperimentUserInfoResult) {
    Map<String, SyncQuickExperimentUserInfoResult> userResults = Maps.newHashMap();
    List<SyncQuickExperimentUserInfoResult> syncQuickExperimentUserInfoResults = syncMultiQuickExperimentUserInfoResult.getResults();
    for(SyncQuickExperimentUserInfoResult resultUserInfo : syncQuickExperimentUserInfoResults) {
      if (resultUserInfo != null) {
        String experimentName = resultUserInfo.getExperimentName();
        // Expiration is checked again here, so an experiment that expired while the request was in
        // flight is not reported.
        if (!mQuickExperimentExpirationStrategy.isExperimentExpired(experimentName))  {
          userResults.put(experimentName, resultUserInfo);
        }
      }
    }
    return userResults;
  }

  /**
   * The names come from the cache and the expiration check as they stand now, not from the ops
   * that were built, so they match the built meta ops only if neither has changed since the batch
   * was built.
   */
  private Map<String, SyncQuickExperimentMetaInfoResult> computeMetaResults(ApiMethodRunner.Batch batch) {
    Map<String, SyncQuickExperimentMetaInfoResult> metaResults = Maps.newHashMap();
    for (String experimentName : mQuickExperimentMemoryCache.getExperiments()) {
      if (!mQuickExperimentExpirationStrategy.isExperimentExpired(experimentName)) {
        SyncQuickExperimentMetaInfoResult result =
          (SyncQuickExperimentMetaInfoResult) batch.getResult(getMetaOpName(experimentName));

        // Null results are skipped, so an experiment without a meta result does not get an entry.
        if (null != result) {
          metaResults.put(experimentName, result);
        }
      }
    }
    return metaResults;
  }

  /**
   * Both buildBatchOperations and computeMetaResults use this name, which keeps each op and its
   * result lookup paired.
   */
  private String getMetaOpName(String experimentName) {
    return META_SYNC_OP_PREFIX + experimentName;
  }

  private OperationResult handleQuickExperimentLogging(OperationParams operationParams) throws Exception {
    // The bundle is expected to hold the params under EXPERIMENT_LOGGING_PARAMS_KEY.
    Bundle bundle = operationParams.getBundle();
    QuickExperimentLoggingParams loggingParams =
        (QuickExperimentLoggingParams) bundle.getParcelable(EXPERIMENT_LOGGING_PARAMS_KEY);

    // Runs as one call outside any batch; an exception thrown here propagates to the caller
    // instead of becoming an error result.
    mSingleMethodRunnerProvider.get().run(mQuickExperimentLoggingMethod, loggingParams);
    // Success carries no data; the logging response is not inspected.
    return OperationResult.forSuccess();
  }
}
