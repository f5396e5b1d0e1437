package com.facebook.http.protocol;

import javax.annotation.Nullable;

/**
 * Interface for a class that can run a single API method.
 */
public interface SingleMethodRunner {

  <PARAMS, RESULT> RESULT run(ApiMethod<PARAMS, RESULT> method, @Nullable PARAMS input)
      throws Exception;

  <PARAMS, RESULT> RESULT run(ApiMethod<PARAMS, RESULT> method, @Nullable PARAMS input,
      @Nullable ApiMethodRunnerParams methodParams) throws Exception;
}
