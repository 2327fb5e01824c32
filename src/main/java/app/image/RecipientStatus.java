package app.image;

/**
 * Where a shared notebook stands for its recipient: out of their notebook list.
 */
public enum RecipientStatus {
    NOT_IN_MY_LIST(1);

    private final int value;

    RecipientStatus(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static RecipientStatus findByValue(int value) {
        for (RecipientStatus c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
