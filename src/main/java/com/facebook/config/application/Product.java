package com.facebook.config.application;

/**
 * The product an app build is; quick experiments may be limited to or disabled in one.
 */
public enum Product {
  SAMPLE,
}
