package com.facebook.http.protocol;

import javax.annotation.Nullable;

/**
 * A GraphQl APIMethod where queries can be persisted.
 */
public interface GraphQlPersistedApiMethod<PARAM, RESULT> extends ApiMethod<PARAM, RESULT> {
  /**
   * Whether or not the persisted query is enabled based on the given params.
   * @param params GraphQl parameters, parameters are provided because different APIMethods can
   *     share the same PARAMS.
   * @return if the persisted query is enbaled
   */
  boolean isPersistedQueryEnabled(@Nullable PARAM params);

  /**
   * Enable or disable the persisted query.
   * @param params the GraphQl parameters
   * @param enable indicate if the persisted query should be enabled
   */
  void setPersistedQueryEnabled(@Nullable PARAM params, boolean enable);

  /**
   * Update the query id from the api response.
   */
  void updateQueryId(@Nullable PARAM param, ApiResponse response) throws Exception;

  /**
   * Get the {@link ApiRequest} that contains the persisted query format.
   * @return the persisted {@link ApiRequest}
   */
  ApiRequest getPersistedRequestIfEnabled(@Nullable PARAM params) throws Exception;
}
