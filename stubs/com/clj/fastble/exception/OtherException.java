// Stand-in for FastBle's com.clj.fastble.exception.OtherException: a BLE failure told only by its message.
package com.clj.fastble.exception;

public class OtherException extends BleException {

    public static final int ERROR_CODE_OTHER = 102;

    public OtherException(String description) {
        super(ERROR_CODE_OTHER, description);
    }
}
