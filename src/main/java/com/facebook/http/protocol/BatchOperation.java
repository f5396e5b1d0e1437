package com.facebook.http.protocol;

import com.facebook.http.apache.entity.mime.MultipartEntity;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Objects;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.annotation.Nullable;

import org.apache.http.Header;

/**
 * BatchOperation represents the logical information that current batch requests need.
 *
 * For an example of a sequence of these BatchOperations being run with
 *   dependencies, see {@link MethodBatcher}
 */
public class BatchOperation<PARAMS, RESULT> {

  /**
   * Handed out by BatchControllerRegistry; serializes the batch method calls
   * for a request and deserializes the response.
   */
  public interface BatchController {
    void processHttpEntity(MultipartEntity multipartEntity)
      throws UnsupportedEncodingException;
    ProcessedBatchResponse handleResponse(BatchOperation batchOperation,
        JsonNode responseData, ApiResponseChecker apiResponseChecker)
        throws IOException;
    void checkError(ApiResponseChecker apiResponseChecker, ObjectMapper mapper,
        JsonParser jp) throws IOException;
  }

  /**
   * Processed form of an individual response received from a batch request.
   */
  public static class ProcessedBatchResponse {

    /**
     * Placeholder response: status -1, with null headers and null body.
     */
    public static final ProcessedBatchResponse NULL_RESPONSE =
      new ProcessedBatchResponse(-1, null, null);

    private final int mStatusCode;
    private final List<Header> mHeaders;
    private final String mBody;

    protected ProcessedBatchResponse(int code, List<Header> headers, String body) {
      mStatusCode = code;
      mHeaders = headers;
      mBody = body;
    }

    public int getStatusCode() {
      return mStatusCode;
    }

    public List<Header> getHeaders() {
      return mHeaders;
    }

    public String getBody() {
      return mBody;
    }
  }

  /**
   * Interface to allow code to do processing on the success or failure results of a batch operation
   */
  public static interface OnCompletionListener {
    /**
     * Called when the batch operation succeed.
     * @param result result data of the operation
     */
    void onBatchOperationCompleted(Object result);
    /**
     * Called when the batch operation fails for any reason.
     * @param exception exception describing the error
     */
    void onBatchOperationFailure(Exception exception);
  }

  private final ApiMethod<PARAMS, RESULT> mApiMethod;
  private final PARAMS mParams;
  private final String mName;
  private final String mDependsOn;
  private final String mContinueIfSet;
  private final @Nullable OnCompletionListener mOnCompletionListener;
  /**
   * Defaults to false when the builder never sets it.
   */
  private final boolean mApiExceptionDoesNotFailBatch;

  BatchOperation(Builder<PARAMS, RESULT> builder) {
    this.mApiMethod = builder.mApiMethod;
    this.mParams = builder.mParams;
    this.mName = builder.mName;
    this.mDependsOn = builder.mDependsOn;
    this.mContinueIfSet = builder.mContinueIfSet;
    this.mOnCompletionListener = builder.mOnCompletionListener;
    this.mApiExceptionDoesNotFailBatch = builder.mApiExceptionDoesNotFailBatch;
  }

  public static <PARAMS, RESULT> Builder<PARAMS, RESULT> newBuilder(
      ApiMethod<PARAMS, RESULT> apiMethod, @Nullable PARAMS params) {
    return new Builder<PARAMS, RESULT>(apiMethod, params);
  }

  /**
   * Get the API method to execute in a batch.
   * @return ApiMethod reference
   */
  public ApiMethod<PARAMS, RESULT> getApiMethod() {
    return mApiMethod;
  }

  /**
   * Obtain parameters to pass to ApiMethod
   * @return parameters
   */
  public PARAMS getParams() {
    return mParams;
  }

  /**
   * Get the name for this operation
   * @return name
   */
  public String getName() {
    return mName;
  }

  /**
   * Get name of the operation this operation depends on
   * @return name
   */
  public String getDependsOn() {
    return mDependsOn;
  }

  /**
   * Get the continue-if-set value of this operation
   * @return value
   */
  public String getContinueIfSet() {
    return mContinueIfSet;
  }

  /**
   * Returns callback triggered during batch execution.
   * @return listener
   */
  public OnCompletionListener getOnCompletionListener() {
    return mOnCompletionListener;
  }

  /**
   * Tells whether or not an API exception thrown in this bacth operation will
   * fail the batch.  Default is false. Allows clients to take action if a
   * speicifc API call fails but not fail the entire batch.
   *
   * @return boolean value indicating the action
   */
  public boolean doesApiExceptionNotFailBatch() {
    return mApiExceptionDoesNotFailBatch;
  }


  /**
   * The completion listener is left out of equality. Two operations that differ only in their
   * listener are therefore equal.
   */
  @Override
  public boolean equals(Object other) {
    if (other instanceof BatchOperation<?, ?>) {
      BatchOperation<?, ?> op = (BatchOperation<?, ?>) other;
      return Objects.equal(mName, op.getName()) &&
             Objects.equal(mApiMethod, op.getApiMethod()) &&
             Objects.equal(mParams, op.getParams()) &&
             Objects.equal(mDependsOn, op.getDependsOn()) &&
             Objects.equal(mContinueIfSet, op.getContinueIfSet()) &&
             mApiExceptionDoesNotFailBatch == op.mApiExceptionDoesNotFailBatch;
    }

    return false;
  }

  /**
   * This uses the same fields as equals, so equal operations hash alike.
   */
  @Override
  public int hashCode() {
    return Objects.hashCode(mName, mApiMethod, mParams, mDependsOn, mContinueIfSet,
      mApiExceptionDoesNotFailBatch);
  }

  /**
   * Name, dependency and continue-if-set all stay null unless they are set. The build step does
   * not check them.
   */
  public static class Builder<PARAMS, RESULT> {

    private final ApiMethod<PARAMS, RESULT> mApiMethod;
    private final PARAMS mParams;
    private String mName;
    private String mDependsOn;
    private String mContinueIfSet;
    private @Nullable OnCompletionListener mOnCompletionListener;
    private boolean mApiExceptionDoesNotFailBatch;

    public Builder(ApiMethod<PARAMS, RESULT> apiMethod, PARAMS params) {
      this.mApiMethod = apiMethod;
      this.mParams = params;
    }

    public ApiMethod<PARAMS, RESULT> getApiMethod() {
      return mApiMethod;
    }

    public PARAMS getParams() {
      return mParams;
    }

    public String getName() {
      return mName;
    }

    public Builder<PARAMS, RESULT> setName(String name) {
      this.mName = name;
      return this;
    }

    public String getDependsOn() {
      return mDependsOn;
    }

    public Builder<PARAMS, RESULT> setDependsOn(String dependsOn) {
      this.mDependsOn = dependsOn;
      return this;
    }

    public String getContinueIfSet() {
      return mContinueIfSet;
    }

    public Builder<PARAMS, RESULT> setContinueIfSet(String continueIfSet) {
      this.mContinueIfSet = continueIfSet;
      return this;
    }

    public Builder<PARAMS, RESULT> setOnCompletionListener(OnCompletionListener onCompletionListener) {
      this.mOnCompletionListener = onCompletionListener;
      return this;
    }

    public boolean getApiExceptionDoesNotFailBatch() {
      return mApiExceptionDoesNotFailBatch;
    }

    public Builder<PARAMS, RESULT> setApiExceptionDoesNotFailBatch(boolean value) {
      this.mApiExceptionDoesNotFailBatch = value;
      return this;
    }

    public BatchOperation<PARAMS, RESULT> build() {
      return new BatchOperation<PARAMS, RESULT>(this);
    }
  }
}
