package logintip;

import com.evernote.ui.landing.LandingActivity;

/**
 * What the one-time-code help dialog (NotGetOTPFragment) and the code presenters call back on: the
 * landing screen that hosts the page, and the two ways of asking for the code again.
 */
public interface LoginTipResult {

    LandingActivity getLandingActivity();

    /** Asks for the code again, as a voice call to the number in the field. */
    void requestVoiceCode();

    /** Asks for the code again, as a text message to the number in the field. */
    void resendCaptcha();
}
