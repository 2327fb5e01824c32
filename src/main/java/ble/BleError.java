/*
 * Carries one error message string, set by the constructor and returned by getMessage.
 */
package ble;

public class BleError {
    private String message;

    public BleError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
