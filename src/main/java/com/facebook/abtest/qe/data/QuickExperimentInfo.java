package com.facebook.abtest.qe.data;

import com.facebook.abtest.qe.protocol.sync.full.SyncQuickExperimentMetaInfoResult;
import com.google.common.base.Optional;
import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableMap;

import java.util.Map;

import javax.annotation.Nullable;

/**
 * What one source, the server or the user's override, says of one experiment for this user: the
 * group and its params (custom data), whether the user is in the experiment, the hash the server
 * gave this answer, the locale it was fetched in and how long an exposure counts. The meta info,
 * the experiment's groups and their params, is there only after a full sync.
 */
public class QuickExperimentInfo {
  private final String mName;
  private final String mHash;
  private final String mGroup;
  private final boolean mIsInExperiment;
  private final String mLocale;
  private final long mExposureTTLMs;
  private final ImmutableMap<String, String> mCustomData;
  @Nullable private final SyncQuickExperimentMetaInfoResult mMetaInfo;

  private QuickExperimentInfo(Builder builder) {
    mName = Preconditions.checkNotNull(builder.mName);
    mHash = builder.mHash;
    mGroup = Preconditions.checkNotNull(builder.mGroup);
    mIsInExperiment = builder.mIsInExperiment;
    mLocale = builder.mLocale;
    mExposureTTLMs = builder.mExposureTTLMs;
    mCustomData = ImmutableMap.copyOf(builder.mCustomData);
    mMetaInfo = builder.mMetaInfo;
  }

  public String getName() {
    return mName;
  }

  public String getHash() {
    return mHash;
  }

  public String getGroup() {
    return mGroup;
  }

  public boolean isInExperiment() {
    return mIsInExperiment;
  }

  public String getLocale() {
    return mLocale;
  }

  public long getExposureTTLMs() {
    return mExposureTTLMs;
  }

  public ImmutableMap<String, String> getCustomData() {
    return mCustomData;
  }

  @Nullable
  public SyncQuickExperimentMetaInfoResult getMetaInfo() {
    return mMetaInfo;
  }

  /**
   * The group's param of that name, absent when the group has none.
   */
  public Optional<String> getParameterForKey(String key) {
    return Optional.fromNullable(mCustomData.get(key));
  }

  public static class Builder {
    private String mName;
    private String mHash;
    private String mGroup;
    private boolean mIsInExperiment;
    private String mLocale;
    private long mExposureTTLMs;
    private Map<String, String> mCustomData = ImmutableMap.of();
    private SyncQuickExperimentMetaInfoResult mMetaInfo;

    public Builder setName(String name) {
      mName = name;
      return this;
    }

    public Builder setHash(String hash) {
      mHash = hash;
      return this;
    }

    public Builder setGroup(String group) {
      mGroup = group;
      return this;
    }

    public Builder setIsInExperiment(boolean isInExperiment) {
      mIsInExperiment = isInExperiment;
      return this;
    }

    public Builder setLocale(String locale) {
      mLocale = locale;
      return this;
    }

    public Builder setExposureTTLMs(long exposureTTLMs) {
      mExposureTTLMs = exposureTTLMs;
      return this;
    }

    public Builder setCustomData(Map<String, String> customData) {
      mCustomData = customData;
      return this;
    }

    public Builder setMetaInfo(@Nullable SyncQuickExperimentMetaInfoResult metaInfo) {
      mMetaInfo = metaInfo;
      return this;
    }

    public QuickExperimentInfo build() {
      return new QuickExperimentInfo(this);
    }
  }
}
