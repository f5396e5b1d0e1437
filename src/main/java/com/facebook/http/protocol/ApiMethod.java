package com.facebook.http.protocol;

import javax.annotation.Nullable;

/**
 * One API call: the request it makes from its params, and the result it reads from the response.
 */
public interface ApiMethod<PARAMS, RESULT> {
  ApiRequest getRequest(@Nullable PARAMS params) throws Exception;

  RESULT getResponse(@Nullable PARAMS params, ApiResponse response) throws Exception;
}
