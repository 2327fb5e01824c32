package utility;

/**
 * The features a client can ask the utility service about.
 */
public enum FeatureFlag {
    WORKSPACES(1),
    APP_INDEXING(2);

    private final int value;

    FeatureFlag(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static FeatureFlag findByValue(int value) {
        for (FeatureFlag c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
