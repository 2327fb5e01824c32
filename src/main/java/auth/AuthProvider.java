package auth;

/**
 * The third party behind an OpenID sign-in, as the number the user store is sent.
 */
public enum AuthProvider {
    GOOGLE(1);

    private final int value;

    AuthProvider(int value) {
        this.value = value;
    }

    /** The number sent in OpenIdCredential.serviceProvider. */
    public int getValue() {
        return value;
    }
}
