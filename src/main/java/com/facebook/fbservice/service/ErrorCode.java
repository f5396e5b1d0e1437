package com.facebook.fbservice.service;

/**
 * Why a service operation failed.
 */
public enum ErrorCode {
  OTHER,
}
