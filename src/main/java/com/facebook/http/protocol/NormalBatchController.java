/*
 * Handles the server's reply to a normal batch request, which is expected to be a JSON array.
 * checkError looks at the parser's current token before the array is read, and turns a non-array
 * body into an API error or a mapping exception. handleResponse converts one array entry into a
 * ProcessedBatchResponse and throws if that entry's code and body signal an API error.
 */
package com.facebook.http.protocol;

import com.facebook.common.util.JSONUtil;
import com.facebook.http.apache.entity.mime.MultipartEntity;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.NullNode;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class NormalBatchController implements BatchOperation.BatchController {
  /**
   * A normal batch adds nothing extra to the multipart entity.
   */
  @Override
  public void processHttpEntity(MultipartEntity entity) throws UnsupportedEncodingException {}

  @Override
  public BatchOperation.ProcessedBatchResponse handleResponse(
      BatchOperation operation,
      JsonNode jBatch,
      ApiResponseChecker checker)
      throws IOException {
    BatchOperation.ProcessedBatchResponse batchResponse;
    // A JSON null entry maps to the shared NULL_RESPONSE constant instead of being parsed.
    if (jBatch instanceof NullNode) {
      batchResponse = BatchOperation.ProcessedBatchResponse.NULL_RESPONSE;
    } else {
      List<Header> headers = parseHeaders(jBatch.get("headers"));
      int code = JSONUtil.getInt(jBatch.get("code"));
      String body = JSONUtil.getString(jBatch.get("body"));

      // This runs before the response is built, so an error entry throws and yields no
      // ProcessedBatchResponse.
      checker.throwIfApiError(code, null, body);

      batchResponse = new BatchOperation.ProcessedBatchResponse(code, headers, body);
    }
    return batchResponse;
  }

  @Override
  public void checkError(ApiResponseChecker checker, ObjectMapper mapper, JsonParser jp)
      throws IOException {
    // Only the current token is inspected. On START_ARRAY the parser is left where it is for the
    // caller to read.
    if (jp.getCurrentToken() != JsonToken.START_ARRAY) {
      // Multiple requests normally return an array.
      // Non-array response should contains error info
      JsonNode response = mapper.readTree(jp);
      checker.throwIfApiError(response);
      // Reached when the non-array body held no error the checker recognised, so the wrong shape
      // itself is reported.
      throw new JsonMappingException("Normal batch request must return an array");
    }
  }

  private List<Header> parseHeaders(JsonNode jHeaders) {
    List<Header> headers = Lists.newArrayList();
    // Headers keep their array order. Each object's name and value fields become one BasicHeader.
    for (int i = 0; i < jHeaders.size(); i++) {
      JsonNode jHeader = jHeaders.get(i);
      String name = JSONUtil.getString(jHeader.get("name"));
      String value = JSONUtil.getString(jHeader.get("value"));
      headers.add(new BasicHeader(name, value));
    }
    return headers;
  }

}
