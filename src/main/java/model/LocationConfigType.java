package model;

/**
 * Where in the app a marketing card is shown.
 */
public enum LocationConfigType {
    CARD(1),
    ANDROID_TOP(2),
    HOME_PAGE(3);

    private final int value;

    LocationConfigType(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static LocationConfigType findByValue(int value) {
        for (LocationConfigType c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
