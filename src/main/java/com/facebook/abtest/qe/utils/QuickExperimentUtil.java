/*
 * Reads typed experiment parameters from a QuickExperimentInfo, falling back to the caller's
 * default when the user is not in the experiment or the key is absent. Each getter first checks
 * isInExperiment(), then getParameterForKey(), and only then converts the string value.
 */
package com.facebook.abtest.qe.utils;

import com.facebook.abtest.qe.data.QuickExperimentInfo;
import com.google.common.base.Optional;

import javax.inject.Inject;

/**
 * This class facilitates easier access to using quick experiments.
 */
public class QuickExperimentUtil {

  @Inject
  public QuickExperimentUtil() {}

  public boolean getBooleanParam(QuickExperimentInfo info, String key, boolean defaultValue) {
    if (!info.isInExperiment()) {
      return defaultValue;
    }
    Optional<String> optionalParam = info.getParameterForKey(key);
    if (!optionalParam.isPresent()) {
      return defaultValue;
    }
    String param = optionalParam.get();
    // Accepts "true"/"1" and "false"/"0" exactly, then either word in any case, so "TRUE" gives
    // true; anything else, such as "yes" or "", gives defaultValue.
    if ("true".equals(param) || "1".equals(param)) {
      return true;
    } else if ("false".equals(param) || "0".equals(param)) {
      return false;
    } else if ("true".equalsIgnoreCase(param)) {
      return true;
    } else if ("false".equalsIgnoreCase(param)) {
      return false;
    }

    return defaultValue;
  }


  public long getLongValue(QuickExperimentInfo info, String key, long defaultValue) {
    long toReturn = defaultValue;
    if (!info.isInExperiment()) {
      return toReturn;
    }
    Optional<String> optionalParam = info.getParameterForKey(key);
    if (!optionalParam.isPresent()) {
      return toReturn;
    }
    String param = optionalParam.get();
    // Long.decode also accepts hex and octal forms, so "0x10" and "010" both give 16 and 8
    // respectively; a non-numeric value throws NumberFormatException instead of returning the
    // default.
    toReturn = Long.decode(param);
    return toReturn;
  }

  public int getIntValue(QuickExperimentInfo info, String key, int defaultValue) {
    int toReturn = defaultValue;
    if (!info.isInExperiment()) {
      return toReturn;
    }
    Optional<String> optionalParam = info.getParameterForKey(key);
    if (!optionalParam.isPresent()) {
      return toReturn;
    }
    String param = optionalParam.get();
    // Only plain decimal is accepted here, so "0x10" throws NumberFormatException, unlike
    // getLongValue.
    toReturn = Integer.parseInt(param);
    return toReturn;
  }

  public double getDoubleValue(QuickExperimentInfo info, String key, double defaultValue) {
    double toReturn = defaultValue;
    if (!info.isInExperiment()) {
      return toReturn;
    }
    Optional<String> optionalParam = info.getParameterForKey(key);
    if (!optionalParam.isPresent()) {
      return toReturn;
    }
    String param = optionalParam.get();
    // Text that is not a number throws NumberFormatException rather than falling back to
    // defaultValue.
    toReturn = Double.parseDouble(param);
    return toReturn;
  }

}
