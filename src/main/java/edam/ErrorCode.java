package edam;

/**
 * Why the service refused a call. The value is what the data loss reports keep in error_code.
 */
public enum ErrorCode {
    UNKNOWN(1),
    BAD_DATA_FORMAT(2),
    PERMISSION_DENIED(3),
    DATA_REQUIRED(4),
    LIMIT_REACHED(5),
    QUOTA_REACHED(6),
    INVALID_AUTH(7),
    AUTH_EXPIRED(8),
    DATA_CONFLICT(9),
    ENML_VALIDATION(10),
    SHARD_UNAVAILABLE(11),
    TOO_MANY(12),
    UNSUPPORTED_OPERATION(13),
    BUSINESS_SECURITY_LOGIN_REQUIRED(14),
    /** The OpenID (a Google account) is already connected to another user. */
    OPENID_ALREADY_TAKEN(16),
    /** Too many calls of this kind in a short time (such as resending the confirmation email): try again later. */
    RATE_LIMIT_REACHED(19);

    private final int value;

    ErrorCode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    /** The code with this value, or null when none has it. */
    public static ErrorCode findByValue(int value) {
        for (ErrorCode code : values()) {
            if (code.value == value) {
                return code;
            }
        }
        return null;
    }
}
