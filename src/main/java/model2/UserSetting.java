package model2;

/**
 * The user settings that the note store's updateUserSetting writes (EDAM's UserSetting), with the
 * value each is sent as.
 */
public enum UserSetting {
    RECEIVE_REMINDER_EMAIL(1),
    TIMEZONE(2);

    private final int value;

    UserSetting(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The setting sent as value, or null for a value this client does not know. */
    public static UserSetting findByValue(int value) {
        for (UserSetting setting : values()) {
            if (setting.value == value) {
                return setting;
            }
        }
        return null;
    }
}
