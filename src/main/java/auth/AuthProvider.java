package auth;

/**
 * The third party behind an OpenID sign-in, as the user store numbers it (EDAM ServiceProvider).
 */
public enum AuthProvider {
    GOOGLE(1),
    FACEBOOK(2),
    SLACK(3),
    MICROSOFT(4);

    private final int value;

    AuthProvider(int value) {
        this.value = value;
    }

    /** The number sent in OpenIdCredential.serviceProvider. */
    public int getValue() {
        return value;
    }

    /** Null for a number the user store does not define. */
    public static AuthProvider findByValue(int value) {
        for (AuthProvider provider : values()) {
            if (provider.value == value) {
                return provider;
            }
        }
        return null;
    }
}
