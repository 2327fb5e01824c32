package app.image;

/**
 * The state of a user's premium subscription as the service keeps it.
 */
public enum PremiumStatus {
    NONE(0),
    ACTIVE(1);

    private final int value;

    PremiumStatus(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static PremiumStatus findByValue(int value) {
        for (PremiumStatus c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
