package app.auth.rpc;

/**
 * The way a sign-in may go on, as the login-info call answers it.
 */
public enum LoginStatus {
    PASSWORD(1),
    NOT_FOUND(2),
    /** The identity signs in through its business's single sign-on. */
    SSO(3),
    /** The account's password must be reset before it can sign in. */
    PASSWORD_RESET(4),
    /** The identity was invited to a business and has not accepted yet. */
    INVITE_PENDING(5),
    /** The identity given is neither a valid email address nor a valid user name or number. */
    INVALID_FORMAT(6);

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
