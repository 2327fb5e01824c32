package com.evernote.engine.gnome;

/**
 * The value class of GnomeEngine.DeviceCounts in the AutoValue form (the build runs no annotation
 * processor). The constructor takes the counts in the order GnomeEngine passes them: devices used,
 * then the limit.
 */
final class AutoValue_GnomeEngine_DeviceCounts extends GnomeEngine.DeviceCounts {

    private final int currentDevicesUsed;
    private final int advertisedDeviceLimit;

    AutoValue_GnomeEngine_DeviceCounts(int currentDevicesUsed, int advertisedDeviceLimit) {
        this.currentDevicesUsed = currentDevicesUsed;
        this.advertisedDeviceLimit = advertisedDeviceLimit;
    }

    @Override
    public int getAdvertisedDeviceLimit() {
        return advertisedDeviceLimit;
    }

    @Override
    public int getCurrentDevicesUsed() {
        return currentDevicesUsed;
    }

    @Override
    public String toString() {
        return "DeviceCounts{advertisedDeviceLimit=" + advertisedDeviceLimit
                + ", currentDevicesUsed=" + currentDevicesUsed + "}";
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof GnomeEngine.DeviceCounts) {
            GnomeEngine.DeviceCounts that = (GnomeEngine.DeviceCounts) o;
            return advertisedDeviceLimit == that.getAdvertisedDeviceLimit()
                    && currentDevicesUsed == that.getCurrentDevicesUsed();
        }
        return false;
    }

    @Override
    public int hashCode() {
        int h = 1000003;
        h ^= advertisedDeviceLimit;
        h *= 1000003;
        h ^= currentDevicesUsed;
        return h;
    }
}
