package app.image;

/**
 * How far a share lets its recipient go with a note or notebook, as the service numbers it.
 */
public enum SharePrivilege {
    READ_NOTE(1),
    MODIFY_NOTE(2),
    FULL_ACCESS(3),
    READ_NOTEBOOK(4),
    MODIFY_NOTEBOOK_PLUS_ACTIVITY(5),
    READ_NOTEBOOK_PLUS_ACTIVITY(6);

    private final int value;

    SharePrivilege(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static SharePrivilege findByValue(int value) {
        for (SharePrivilege c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
