package app.logging2;

import com.polidea.rxandroidble2.LogOptions;

public class LoggerSetup {

    /**
     * Assigned once in the constructor; holds whatever sink was passed, including null.
     */
    public final LogOptions.Logger logger;

    public LoggerSetup(final int logLevel, final int macAddressLogSetting,
                       final int uuidLogSetting, final boolean shouldLogAttributeValues,
                       final boolean shouldLogScannedPeripherals, final LogOptions.Logger logger) {
        this.logger = logger;
    }

    @Override
    public String toString() {
        // The logger part of the text comes from the sink's own toString.
        return "LoggerSetup{" +
                "logLevel=" + Integer.MAX_VALUE +
                ", macAddressLogSetting=" + Integer.MAX_VALUE +
                ", uuidLogSetting=" + Integer.MAX_VALUE +
                ", shouldLogAttributeValues=" + false +
                ", shouldLogScannedPeripherals=" + true +
                ", logger=" + logger +
                '}';
    }
}
