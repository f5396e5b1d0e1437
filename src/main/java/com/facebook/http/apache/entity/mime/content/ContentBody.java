package com.facebook.http.apache.entity.mime.content;

/**
 * The body of one part of a {@link com.facebook.http.apache.entity.mime.MultipartEntity}:
 * Apache httpmime's content body, under the name the app's code uses.
 */
public interface ContentBody extends org.apache.http.entity.mime.content.ContentBody {
}
