/*
 * Immutable holder for RxAndroidBle logging options. It carries a log level, settings for how MAC
 * addresses and UUIDs are logged, two flags for logging attribute values and scanned peripherals,
 * and the LogOptions.Logger to write to. The constructor sets every field once.
 */
package app.logging2;

import com.polidea.rxandroidble2.LogOptions;

public class LoggerSetup {

    public final LogOptions.Logger logger;
    public final int logLevel;
    /**
     * Kept as a raw int; this class does not restrict which values are allowed.
     */
    public final int macAddressLogSetting;
    public final int uuidLogSetting;
    public final boolean shouldLogAttributeValues;
    public final boolean shouldLogScannedPeripherals;

    /**
     * Arguments are stored as given with no validation, so a null logger is accepted.
     */
    public LoggerSetup(final int logLevel, final int macAddressLogSetting,
                       final int uuidLogSetting, final boolean shouldLogAttributeValues,
                       final boolean shouldLogScannedPeripherals, final LogOptions.Logger logger) {
        this.logLevel = logLevel;
        this.macAddressLogSetting = macAddressLogSetting;
        this.uuidLogSetting = uuidLogSetting;
        this.shouldLogAttributeValues = shouldLogAttributeValues;
        this.shouldLogScannedPeripherals = shouldLogScannedPeripherals;
        this.logger = logger;
    }

    @Override
    public String toString() {
        // The logger is printed through its own toString, and appears as "null" when it is absent.
        return "LoggerSetup{" +
                "logLevel=" + logLevel +
                ", macAddressLogSetting=" + macAddressLogSetting +
                ", uuidLogSetting=" + uuidLogSetting +
                ", shouldLogAttributeValues=" + shouldLogAttributeValues +
                ", shouldLogScannedPeripherals=" + shouldLogScannedPeripherals +
                ", logger=" + logger +
                '}';
    }
}
