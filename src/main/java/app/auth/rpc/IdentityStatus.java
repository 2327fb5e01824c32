package app.auth.rpc;

/**
 * What the service found for a sign-in identifier.
 */
public enum IdentityStatus {
    NOT_FOUND_USERNAME(1),
    NOT_FOUND_PHONE(2),
    NOT_FOUND_PHONE_TWO_FACTOR_IN_USE(3),
    VIRTUAL_PHONE(4);

    private final int value;

    IdentityStatus(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static IdentityStatus findByValue(int value) {
        for (IdentityStatus c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
