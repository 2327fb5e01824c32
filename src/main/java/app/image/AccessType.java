package app.image;

/**
 * How a piece of related content may be opened.
 */
public enum AccessType {
    DIRECT_LINK_EMBEDDED_VIEW(1);

    private final int value;

    AccessType(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static AccessType findByValue(int value) {
        for (AccessType c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
