package app.device.util;

import androidx.annotation.RestrictTo;

/**
 * Simple struct for keeping battery information.
 */
@RestrictTo(RestrictTo.Scope.LIBRARY)
public final class BatteryStatus {

    /**
     * Fallback when no battery broadcast is available. The level 1f means full and not charging,
     * so isLowBattery() is false.
     */
    public static final BatteryStatus DEFAULT = new BatteryStatus(false, 1f);

    private final boolean charging;
    private final float batteryLevel;

    /* package */ BatteryStatus(boolean charging, float percent) {
        this.charging = charging;
        this.batteryLevel = percent;
    }

    /**
     * batteryLevel is a fraction from 0 to 1, so 0.15F means 15%. A device that is charging never
     * counts as low.
     */
    public boolean isLowBattery() {
        return batteryLevel < 0.15F && !charging;
    }

    /**
     * Is the device charging in any form?
     */
    public boolean isCharging() {
        return charging;
    }
}
