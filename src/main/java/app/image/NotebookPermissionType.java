package app.image;

/**
 * The permission a notebook share in a chat message gives, as the service numbers it.
 */
public enum NotebookPermissionType {
    READ_NOTEBOOK_PLUS_ACTIVITY(1),
    MODIFY_NOTEBOOK_PLUS_ACTIVITY(2),
    FULL_ACCESS(3),
    /** Read only, without the notebook's activity. */
    READ_NOTEBOOK(4),
    /** Full access granted through the business the notebook belongs to. */
    BUSINESS_FULL_ACCESS(5);

    private final int value;

    NotebookPermissionType(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static NotebookPermissionType findByValue(int value) {
        for (NotebookPermissionType c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
