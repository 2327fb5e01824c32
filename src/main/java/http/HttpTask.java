/*
 * Base type for sending a request to a URL and reporting the result.
 */
package http;

public abstract class HttpTask {

    public abstract void request(final String url, ResponseCallback callback);
}
