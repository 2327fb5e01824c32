package login;

import com.evernote.ui.landing.LandingActivity;

import logintip.LoginTipResult;

/**
 * The password-reset page as ResetController sees it: the three stages' outcomes (account typed,
 * code checked, new password set), errors and the resend countdown. It is also the code help
 * dialog's callback (NotGetOTPFragment): asking for the code again goes to onResendRequested.
 */
public interface ResetControllerCallbacks extends LoginTipResult {

    /** Email reset: the service mails a reset link (LandingHost.resetPasswordAction(username, email)). */
    void resetPassword(String username, String email);

    /**
     * The typed account takes the phone path: codes go to username; needPassword is whether the
     * codes go by text to the number itself (kept by the page as useSmsOtp); rescueEmail, when
     * known, lets the user fall back to the email reset.
     */
    void onPhoneVerified(String username, boolean needPassword, String rescueEmail);

    /** False once the page is removed; no result is delivered then. */
    boolean isAlive();

    /** The code was accepted; the new password stage shows the two-factor field when enabled. */
    void onTwoFactorStatus(boolean enabled);

    void showError(String msg);

    void showErrorMessage(int stringId);

    /** Asks for the code again (the page resends to the same account). */
    void onResendRequested();

    void onCountdownFinished();

    /** Seconds left before the code can be asked for again. */
    void onCountdownTick(int count);

    LandingActivity getActivity();

    @Override
    default LandingActivity getLandingActivity() {
        return getActivity();
    }

    @Override
    default void resendCaptcha() {
        onResendRequested();
    }
}
