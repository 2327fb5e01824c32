package auth;

/**
 * The outcome of ClipAuthHelper.resolveAuthCookieForUrl when the clip's site needed a sign-in:
 * the sign-in page returned with the auth cookie set, or it failed or the user declined it.
 */
public interface AuthCallback {

    /** Signed in: the clip can go ahead now. */
    void onSuccess();

    /** The sign-in failed or was declined: the clip does not go ahead. */
    void onFailure();
}
