package image;

/**
 * Whether the service mails the user a digest of the day's reminders (the value of the user setting
 * RECEIVE_REMINDER_EMAIL).
 */
public enum ReminderEmailOption {
    DO_NOT_SEND(1),
    SEND_DAILY_EMAIL(2);

    private final int value;

    ReminderEmailOption(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static ReminderEmailOption findByValue(int value) {
        for (ReminderEmailOption c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
