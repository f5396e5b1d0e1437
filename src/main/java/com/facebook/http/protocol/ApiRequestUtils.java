package com.facebook.http.protocol;

import com.facebook.auth.viewercontext.ViewerContext;
import com.facebook.http.config.PlatformAppHttpConfig;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.google.common.collect.ImmutableList;

import java.io.UnsupportedEncodingException;
import java.util.List;

import javax.annotation.Nullable;
import javax.inject.Inject;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Turns API requests into HTTP: a method into a request of its own, or into an entry of a batch.
 * A GET carries its params in its URL, any other method in a form body.
 */
public class ApiRequestUtils {
  private static final String UTF_8 = "UTF-8";

  @Inject
  public ApiRequestUtils() {
  }

  /**
   * The viewer's access token, as the param that every request carries.
   */
  public NameValuePair getAccessTokenParam(@Nullable ViewerContext viewerContext)
      throws AuthTokenNullException {
    if (viewerContext == null || viewerContext.getAuthToken() == null) {
      throw new AuthTokenNullException("No auth token to call the API with");
    }
    return new BasicNameValuePair("access_token", viewerContext.getAuthToken());
  }

  public HttpUriRequest createHttpRequest(
      PlatformAppHttpConfig httpConfig, ApiRequest request, NameValuePair accessTokenParam)
      throws UnsupportedEncodingException {
    List<NameValuePair> params = ImmutableList.<NameValuePair>builder()
        .addAll(request.getParameters())
        .add(accessTokenParam)
        .build();
    String url = httpConfig.getBaseUrl() + request.getRelativeUri();
    if (isGet(request)) {
      return new HttpGet(url + "?" + URLEncodedUtils.format(params, UTF_8));
    }
    HttpPost post = new HttpPost(url);
    post.setEntity(new UrlEncodedFormEntity(params, UTF_8));
    return post;
  }

  /**
   * The batch entry: method, URL relative to the server, body, and the operation's name and the
   * name of the operation it depends on.
   */
  public ObjectNode createBatchEntry(BatchOperation<?, ?> operation, ApiRequest request) {
    ObjectNode entry = JsonNodeFactory.instance.objectNode();
    String params = URLEncodedUtils.format(request.getParameters(), UTF_8);
    entry.put("method", request.getMethod());
    if (isGet(request)) {
      entry.put("relative_url", request.getRelativeUri() + "?" + params);
    } else {
      entry.put("relative_url", request.getRelativeUri());
      entry.put("body", params);
    }
    if (operation.getName() != null) {
      entry.put("name", operation.getName());
    }
    if (operation.getDependsOn() != null) {
      entry.put("depends_on", operation.getDependsOn());
    }
    return entry;
  }

  private static boolean isGet(ApiRequest request) {
    return "GET".equalsIgnoreCase(request.getMethod());
  }
}
