// Stand-in for FastBle's com.clj.fastble.exception.BleException: why a BLE request failed.
package com.clj.fastble.exception;

public class BleException {

    public static final int ERROR_CODE_NOT_CONNECTED = 1;

    private final int code;
    private final String description;

    public BleException(int code, String description) {
        this.code = code;
        this.description = description;
    }

    @Override
    public String toString() {
        return "BleException { code=" + code + ", description='" + description + "'}";
    }
}
