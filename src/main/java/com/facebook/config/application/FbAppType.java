package com.facebook.config.application;

import com.facebook.base.SignatureType;

/**
 * How an app is configured: its platform app id, key and secret, who it is for, which product it
 * is and the key it is signed with.
 */
public class FbAppType implements PlatformAppConfig {
  private final String mApiKey;
  private final String mAppId;
  private final String mAppSecret;
  private final IntendedAudience mAudience;
  private final Product mProduct;
  private final SignatureType mSignatureType;

  /**
   * The app type's name, connect secret, screenshot key and upgrade URL are taken in this order
   * but not read by this build.
   */
  public FbAppType(
      String name,
      String apiKey,
      String appId,
      String appSecret,
      String connectSecret,
      String screenshotKey,
      String upgradeUrl,
      IntendedAudience audience,
      Product product,
      SignatureType signatureType) {
    mApiKey = apiKey;
    mAppId = appId;
    mAppSecret = appSecret;
    mAudience = audience;
    mProduct = product;
    mSignatureType = signatureType;
  }

  @Override
  public String getAppId() {
    return mAppId;
  }

  @Override
  public String getApiKey() {
    return mApiKey;
  }

  @Override
  public String getAppSecret() {
    return mAppSecret;
  }

  public IntendedAudience getAudience() {
    return mAudience;
  }

  public Product getProduct() {
    return mProduct;
  }

  public SignatureType getSignatureType() {
    return mSignatureType;
  }
}
