/*
 * Carries one error message string, fixed in the constructor.
 */
package app.ble.pen;

public class ErrorMessage {
    private String message;

    public ErrorMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
