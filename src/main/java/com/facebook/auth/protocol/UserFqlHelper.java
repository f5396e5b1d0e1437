package com.facebook.auth.protocol;

/**
 * The FQL that user queries share. Its queries come with the API layer
 * (com.facebook.http.protocol); until then the module only binds it.
 */
public class UserFqlHelper {
}
