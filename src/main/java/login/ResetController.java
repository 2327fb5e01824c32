package login;

import android.os.CountDownTimer;
import android.text.TextUtils;

import com.evernote.ui.landing.LandingActivity;
import com.evernote.util.PhoneAccountHelper;
import com.obnevio.R;

import org.json.JSONObject;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import logging2.Logger2;
import logintip.LoginTipPresenter;

/**
 * Runs the password reset of the landing's reset page. An email address or user name gets the
 * emailed reset link (LandingHost.resetPasswordAction); a mobile number gets the phone path: a
 * one-time code (SendOneTimePassword.action, with the 60 s resend countdown), its check
 * (PreResetPassword.action, PhoneAccountHelper.verifyPhoneLogin) and the new password
 * (ResetPasswordJSON.action, PhoneAccountHelper.signUpWithPhone). Replies count as done when
 * "success" is true; failures show the first error code's message (LoginTipPresenter.errorMessageOf).
 */
public class ResetController {
    private static final Logger2 LOG = Logger2.forClass(ResetController.class);

    /** Told the number a code was sent to (the page shows "code sent to ..."). */
    public interface smsCallbackType {
        void onSmsSent(String phone);
    }

    public static final int COUNTDOWN_SECONDS = 60;
    /** The reset page's success dialog (ResetPasswordFragment.buildDialog). */
    private static final int DIALOG_RESET_OK = 1654;

    public final ResetControllerCallbacks callbacks;
    private final CompositeDisposable disposables = new CompositeDisposable();
    private CountDownTimer countDownTimer;

    public ResetController(ResetControllerCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    /** The input stage: a mobile number goes on to the code stage, anything else to the email reset. */
    public void requestEmailReset(String account) {
        if (PhoneAccountHelper.isValidMobileNumber(account)) {
            hideProgress();
            callbacks.onPhoneVerified(account, true, null);
        } else {
            callbacks.resetPassword(account, account.contains("@") ? account : null);
        }
    }

    /** The email path chosen from the code stage ("use email instead"). */
    public void useEmailInstead(String email) {
        cancelCountdown();
        disposables.clear();
        callbacks.resetPassword(email, email);
    }

    /**
     * Sends a code to account. A first request (isResend false) is refused while the countdown of
     * the previous one runs: false is returned and nothing is sent.
     *
     * @param useSmsOtp true when account is the phone number itself, false for a user name (the
     *                  service sends to the number bound to it)
     */
    public boolean sendCaptcha(final String account, boolean isResend, boolean isVoice,
                               final smsCallbackType smsCallback, boolean useSmsOtp) {
        if (!isResend && countDownTimer != null) {
            return false;
        }
        Single<JSONObject> request;
        try {
            request = PhoneAccountHelper.sendOneTimePassword(account, isVoice, !useSmsOtp);
        } catch (Exception e) {
            LOG.error("sendCaptcha(): could not start", e);
            callbacks.showErrorMessage(R.string.mobile_sent_sms_fail);
            return true;
        }
        disposables.add(request
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    if (!callbacks.isAlive()) {
                        return;
                    }
                    if (json.optBoolean("success", false)) {
                        startCountdown();
                        if (smsCallback != null) {
                            String phone = json.optString("phoneNumber", null);
                            smsCallback.onSmsSent(TextUtils.isEmpty(phone) ? account : phone);
                        }
                    } else {
                        callbacks.showErrorMessage(LoginTipPresenter.errorMessageOf(json));
                    }
                }, error -> {
                    LOG.error("sendCaptcha(): failed", error);
                    if (callbacks.isAlive()) {
                        callbacks.showErrorMessage(R.string.mobile_sent_sms_fail);
                    }
                }));
        return true;
    }

    /** The code stage: checks code for account; accepted, the page goes to the new password stage. */
    public void verifyCode(String account, String code, boolean useSmsOtp) {
        disposables.add(((Single<JSONObject>) PhoneAccountHelper.verifyPhoneLogin(account, code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    if (!callbacks.isAlive()) {
                        return;
                    }
                    hideProgress();
                    if (json.optBoolean("success", false)) {
                        cancelCountdown();
                        callbacks.onTwoFactorStatus(json.optBoolean("twoFactorEnabled", false));
                    } else {
                        callbacks.showErrorMessage(R.string.mobile_otp_verify_fail);
                    }
                }, error -> {
                    LOG.error("verifyCode(): failed", error);
                    if (callbacks.isAlive()) {
                        hideProgress();
                        callbacks.showErrorMessage(R.string.mobile_otp_verify_fail);
                    }
                }));
    }

    /** The last stage: sets password for account with the checked code (and two-factor code). */
    public void resetPassword(String account, String password, String twoFactorCode, boolean revokeAll,
                              String code, boolean useSmsOtp) {
        disposables.add(((Single<JSONObject>) PhoneAccountHelper.signUpWithPhone(account, password, twoFactorCode, revokeAll, code))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(json -> {
                    if (!callbacks.isAlive()) {
                        return;
                    }
                    hideProgress();
                    if (json.optBoolean("success", false)) {
                        LandingActivity activity = callbacks.getActivity();
                        activity.mCurrentDialog = DIALOG_RESET_OK;
                        activity.betterShowDialog(DIALOG_RESET_OK);
                    } else {
                        String message = errorText(json);
                        if (message != null) {
                            callbacks.showError(message);
                        } else {
                            callbacks.showErrorMessage(R.string.reset_password_error);
                        }
                    }
                }, error -> {
                    LOG.error("resetPassword(): failed", error);
                    if (callbacks.isAlive()) {
                        hideProgress();
                        callbacks.showErrorMessage(R.string.reset_password_error);
                    }
                }));
    }

    /** The service's own message of the first error, if it sent one. */
    private static String errorText(JSONObject json) {
        String error = json.optString("error", null);
        if (!TextUtils.isEmpty(error)) {
            return error;
        }
        org.json.JSONArray errors = json.optJSONArray("errors");
        JSONObject first = errors != null && errors.length() > 0 ? errors.optJSONObject(0) : null;
        String message = first != null ? first.optString("message", null) : null;
        return TextUtils.isEmpty(message) ? null : message;
    }

    private void hideProgress() {
        LandingActivity activity = callbacks.getActivity();
        if (activity != null) {
            activity.hideGenericProgressDialog();
        }
    }

    private void startCountdown() {
        cancelCountdown();
        countDownTimer = new CountDownTimer(COUNTDOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (callbacks.isAlive()) {
                    // Rounded up, so the first tick reports the full 60.
                    callbacks.onCountdownTick((int) ((millisUntilFinished + 999) / 1000));
                }
            }

            @Override
            public void onFinish() {
                countDownTimer = null;
                if (callbacks.isAlive()) {
                    callbacks.onCountdownFinished();
                }
            }
        };
        countDownTimer.start();
    }

    private void cancelCountdown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /** Stops the countdown and the running requests (the page is gone). */
    public void detach() {
        cancelCountdown();
        disposables.clear();
    }
}
