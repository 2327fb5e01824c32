/*
 * Receives the outcome: the body on success, or the status code and body on error.
 */
package http;

public interface ResponseCallback {
    void onSuccess(String result);
    void onError(int code, String result);
}
