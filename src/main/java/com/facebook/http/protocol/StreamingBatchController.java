/*
 * Batch controller that hands each of its three steps (writing the multipart entity, handling the
 * response, checking for errors) unchanged to a wrapped NormalBatchController.
 */
package com.facebook.http.protocol;

import com.facebook.http.apache.entity.mime.MultipartEntity;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * The controller of STREAMING batches. Their requests and replies have the form of NORMAL ones,
 * so every step is the normal controller's.
 */
public class StreamingBatchController implements BatchOperation.BatchController {
  /**
   * The one delegate for every call, set in the constructor and never replaced, so any change in
   * behaviour belongs in NormalBatchController.
   */
  private final NormalBatchController mNormalBatchController;

  public StreamingBatchController(NormalBatchController normalBatchController) {
    mNormalBatchController = normalBatchController;
  }

  @Override
  public void processHttpEntity(MultipartEntity multipartEntity)
      throws UnsupportedEncodingException {
    mNormalBatchController.processHttpEntity(multipartEntity);
  }

  @Override
  public BatchOperation.ProcessedBatchResponse handleResponse(BatchOperation batchOperation,
      JsonNode responseData, ApiResponseChecker apiResponseChecker) throws IOException {
    return mNormalBatchController.handleResponse(batchOperation, responseData, apiResponseChecker);
  }

  @Override
  public void checkError(ApiResponseChecker apiResponseChecker, ObjectMapper mapper,
      JsonParser jp) throws IOException {
    // The parser is passed on as given, so whatever tokens the normal controller consumes are
    // consumed for the caller too.
    mNormalBatchController.checkError(apiResponseChecker, mapper, jp);
  }
}
