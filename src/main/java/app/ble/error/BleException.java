/*
 * Unchecked exception for BLE failures; each constructor passes the message and cause straight to
 * RuntimeException, so callers need not declare it.
 */
package app.ble.error;

public class BleException extends RuntimeException {
    private static final long serialVersionUID = -6213149635297151442L;

    public BleException() {

    }

    public BleException(String detailMessage) {
        super(detailMessage);
    }

    public BleException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BleException(Throwable throwable) {
        super(throwable);
    }

}
