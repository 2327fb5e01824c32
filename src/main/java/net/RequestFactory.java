package net;

import okhttp3.Request;

/**
 * Builds requests for the service's own web pages, which identify the user by the auth cookie.
 */
public final class RequestFactory {

    private RequestFactory() {
    }

    /**
     * A GET request builder for the URL carrying the account's auth token as the "auth" cookie
     * (none when the token is empty).
     */
    public static Request.Builder newBuilder(String url, String authToken) {
        Request.Builder builder = new Request.Builder().url(url);
        if (authToken != null && !authToken.isEmpty()) {
            builder.addHeader("Cookie", "auth=" + authToken);
        }
        return builder;
    }
}
