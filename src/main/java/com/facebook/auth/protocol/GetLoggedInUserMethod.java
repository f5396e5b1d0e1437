package com.facebook.auth.protocol;

/**
 * The API method that fetches the logged-in user. Its request and its parse come with the API
 * layer (com.facebook.http.protocol); until then the module only binds it.
 */
public class GetLoggedInUserMethod {
}
