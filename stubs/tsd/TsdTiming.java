// Stand-in for the service API's TsdTiming (user store): when the tier selection display may be shown.
package tsd;

public enum TsdTiming {
    BEFORE_FLE(1),
    AFTER_FLE(2),
    IMMEDIATELY(3),
    NOTE_CLOSE(4),
    SUITABLE(5);

    private final int value;

    TsdTiming(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /**
     * The constant with this value, or null if there is none.
     */
    public static TsdTiming findByValue(int value) {
        for (TsdTiming item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
