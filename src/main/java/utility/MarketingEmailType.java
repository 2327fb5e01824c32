package utility;

/**
 * The marketing mails a user can ask the service to send.
 */
public enum MarketingEmailType {
    DESKTOP_UPSELL(1);

    private final int value;

    MarketingEmailType(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static MarketingEmailType findByValue(int value) {
        for (MarketingEmailType c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
