package app.auth.rpc;

/**
 * What kind of identifier a sign-in was typed with.
 */
public enum IdentityType {
    EMAIL(1),
    PHONE_NUMBER(2),
    USERNAME(3);

    private final int value;

    IdentityType(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static IdentityType findByValue(int value) {
        for (IdentityType c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
