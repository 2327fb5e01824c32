package app.image;

/**
 * The order a note search of the service sorts its notes in.
 */
public enum NoteSortOrder {
    UPDATED(1);

    private final int value;

    NoteSortOrder(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static NoteSortOrder findByValue(int value) {
        for (NoteSortOrder c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
