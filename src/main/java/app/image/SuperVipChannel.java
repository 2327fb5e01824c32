package app.image;

/**
 * How a user came to the super-VIP tier.
 */
public enum SuperVipChannel {
    PURCHASE(1);

    private final int value;

    SuperVipChannel(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static SuperVipChannel findByValue(int value) {
        for (SuperVipChannel c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
