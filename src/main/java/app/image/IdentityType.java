package app.image;

/**
 * What kind of identifier a share recipient is named by.
 */
public enum IdentityType {
    EVERNOTE_USERID(1),
    EMAIL(2),
    IDENTITYID(3);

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
