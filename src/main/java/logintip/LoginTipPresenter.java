package logintip;

import com.evernote.util.PhoneAccountHelper;
import com.obnevio.R;

import org.json.JSONArray;
import org.json.JSONObject;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import logging2.Logger2;

/**
 * Sends the one-time codes of the mobile sign-up pages (SendOneTimePassword.action, by text or by
 * voice) and runs the resend countdown on the page after each sent code.
 */
public class LoginTipPresenter<V extends LoginTipView> extends LoginTipPresenterBase<V> {
    private static final Logger2 logger = Logger2.forClass(LoginTipPresenter.class);

    /** Told whether a code was sent; optional. */
    public interface SendCallback {
        void onCaptchaSent(boolean sent);
    }

    public LoginTipPresenter(V host) {
        super(host);
    }

    /**
     * Asks the server to send a code to the recipient. A first request (isResend false) is refused
     * while the countdown of the previous code runs: false is returned and nothing is sent.
     *
     * @param isPhoneNumber true when the recipient is a phone number, false for a user name
     *                      (password reset)
     * @param isVoice       a voice call instead of a text message
     */
    public boolean requestCaptcha(final String recipient, boolean isResend, boolean isPhoneNumber,
                                  final SendCallback callback, boolean isVoice) {
        if (!isResend && isCountingDown()) {
            return false;
        }
        try {
            disposables.add(PhoneAccountHelper.sendOneTimePassword(recipient, isVoice, !isPhoneNumber)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(json -> onCaptchaResult(json, callback), error -> {
                        logger.error("requestCaptcha(): failed", error);
                        onCaptchaResult(new JSONObject(), callback);
                    }));
        } catch (Exception e) {
            logger.error("requestCaptcha(): could not start", e);
            onCaptchaResult(new JSONObject(), callback);
        }
        return true;
    }

    /** Asks for the code again by voice call. */
    public boolean requestVoiceCode(String recipient) {
        return requestCaptcha(recipient, true, true, null, true);
    }

    private void onCaptchaResult(JSONObject json, SendCallback callback) {
        boolean sent = json.optBoolean("success", false);
        if (sent) {
            startCountdown();
        } else if (host.isActive()) {
            host.showSignUpError(host.getLandingActivity().getString(errorMessageOf(json)));
        }
        if (callback != null) {
            callback.onCaptchaSent(sent);
        }
    }

    /** The message for the first error code of a failed send. */
    public static int errorMessageOf(JSONObject json) {
        JSONArray errors = json.optJSONArray("errors");
        String code = errors != null && errors.length() > 0 && errors.optJSONObject(0) != null
                ? errors.optJSONObject(0).optString("code") : null;
        if ("otp.too.often.error".equals(code)) {
            return R.string.mobile_opt_too_often;
        } else if ("otp.limit.reached.error".equals(code)) {
            return R.string.txt_tip_request_sms_exceed_limit;
        }
        return R.string.mobile_sent_sms_fail;
    }

    @Override
    protected void onCountdownTick(int left) {
        if (host.isActive()) {
            host.onCountdownTick(left);
        }
    }

    @Override
    protected void onCountdownFinished() {
        if (host.isActive()) {
            host.onCountdownFinished();
        }
    }
}
