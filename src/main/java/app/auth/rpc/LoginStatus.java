package app.auth.rpc;

/**
 * The way a sign-in may go on, as the login-info call answers it.
 */
public enum LoginStatus {
    PASSWORD(1),
    NOT_FOUND(2);

    private final int value;

    LoginStatus(int value) {
        this.value = value;
    }

    /** The number that stands for this constant on the wire. */
    public int getValue() {
        return value;
    }

    /** The constant sent as this number, or null when none is. */
    public static LoginStatus findByValue(int value) {
        for (LoginStatus c : values()) {
            if (c.value == value) {
                return c;
            }
        }
        return null;
    }
}
