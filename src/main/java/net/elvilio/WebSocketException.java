/*
 * Checked exception with a message and an optional underlying cause, so any caller must catch it
 * or declare it.
 */
package net.elvilio;

public class WebSocketException extends Exception {

    private static final long serialVersionUID = 1L;

    public WebSocketException(String message) {
        super(message);
    }

    public WebSocketException(String message, Throwable cause) {
        super(message, cause);
    }

}
