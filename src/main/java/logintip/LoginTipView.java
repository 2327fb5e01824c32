package logintip;

/**
 * A sign-up page that sends one-time codes through LoginTipPresenter: it shows the resend
 * countdown, progress and sign-up errors.
 */
public interface LoginTipView extends LoginTipResult {

    /** False once the page is removed or detached; the presenter then stops calling it. */
    boolean isActive();

    /** Seconds left before the code can be asked for again (60 right after a send). */
    void onCountdownTick(int left);

    /** The code can be asked for again. */
    void onCountdownFinished();

    void showGenericProgressDialog();

    /** Shows the sign-up error dialog; a null message keeps the one already set on the activity. */
    void showSignUpError(String msgStr);
}
