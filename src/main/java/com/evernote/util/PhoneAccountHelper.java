/*
 * Builds the phone-account requests (binding a mobile number, sending a one-time password) as lazy
 * RxJava Singles, and offers checks on login responses, number format and passwords.
 * sendOneTimePassword keeps the server's sessionId in a static map keyed by the recipient string
 * as passed in, and bindMobileNumber reads it back through getSessionId for the same number, so a
 * successful OTP request must come first or the bind sends an empty session id. Both requests
 * choose the host from login state, sign their fields with an EdamEncoder digest, and turn a
 * failed request into an empty JSONObject rather than an error.
 */
package com.evernote.util;

import android.content.Intent;
import android.text.TextUtils;

import app.auth.rpc.IdentityStatus;
import app.auth.rpc.IdentityType;
import app.auth.rpc.LoginResponse;
import app.ext.BroadcastKt;

import com.evernote.Evernote;
import com.evernote.android.edam.EdamEncoder;
import com.evernote.android.plurals.PluralFormatter;
import com.evernote.android.plurals.PluralFormatterProvider;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.client.tracker.Tracker;
import com.obnevio.R;

import app.component.ComponentResolver;
import io.reactivex.internal.operators.single.SingleFromCallable;
import logging2.Logger2;
import io.reactivex.Single;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.HashMap;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

public class PhoneAccountHelper {

    /**
     * Shared by both request paths for the whole process; keys are the raw, unencoded number or
     * username, and a newer session id for the same key replaces the older one.
     */
    private static HashMap<String, String> sessionIdCache = new HashMap<>();
    /**
     * Reassigned from the app component on every validatePassword call and read only there.
     */
    private static PluralFormatter pluralResources;

    /**
     * Sent as the status extra of the reset-password broadcast; the failure text itself travels in
     * the error extra.
     */
    public static final int RESULT_OK = 0;

    protected static final Logger2 log = Logger2.forTag(PhoneAccountHelper.class.getSimpleName());

    /**
     * Resolves msgId to its string before broadcasting, so receivers get ready text;
     * sendOneTimePassword calls this when its request throws.
     */
    static void broadcastResetPasswordResult(int msgId) {
        Intent intent = new Intent("com.obnevio.action.RESET_PASSWORD_RESULT");
        intent.putExtra("status", RESULT_OK);
        intent.putExtra("error", Evernote.getAppContext().getString(msgId));
        BroadcastKt.sendAppBroadcast(Evernote.getAppContext(), intent);
    }

    static void cacheSessionId(String phoneNumber, String sessionId) {
        sessionIdCache.put(phoneNumber, sessionId);
    }

    /**
     * Nothing runs until subscription, and the request then runs on the subscribing thread, so
     * callers choose the scheduler.
     */
    public static Single<JSONObject> bindMobileNumber(final String number, final String pass) throws Exception {

        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(new Callable<JSONObject>() {
            public JSONObject call() throws Exception {
                String url;
                // Logged-in users go to their account's web prefix; otherwise the bootstrap
                // service host over https is used.
                if (AccountUtils.accountManager().isLoggedIn()) {
                    url = AccountUtils.accountManager().getAccount().getInfo().getWebPrefixUrl() + "/BindPhoneNumberJSON.action";
                } else {
                    url = "https://" + BootstrapManager.getInstance().getServiceHost() + "/BindPhoneNumberJSON.action";
                }

                Request.Builder httpRequestBuilder = HttpRequestHelper.createRequestBuilder(url);

                FormBody.Builder formBuilder = new FormBody.Builder();
                // Number and password are encoded both here and in the signature text, while the
                // session id goes in raw, so both places must stay in step.
                formBuilder.add("phoneNumber", CredentialUtils.encode(number));
                formBuilder.add("otp", CredentialUtils.encode(pass));

                // Empty when no OTP reply was cached under exactly this number string.
                String sessionId = PhoneAccountHelper.getSessionId(number);
                formBuilder.add("sessionId", sessionId);

                // signature over the phone number, one-time password and session id
                String text = CredentialUtils.encode(number) + CredentialUtils.encode(pass) + sessionId;
                String signatureString = EdamEncoder.encode(EdamEncoder.digest(text));
                formBuilder.add("sig", signatureString);
                // The auth cookie is added only when the token is non-empty.
                String sessionTokenCookie = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getAuthToken();
                if (!TextUtils.isEmpty(sessionTokenCookie)) {
                    httpRequestBuilder.addHeader("cookie", "auth=" + sessionTokenCookie);
                }

                InviteUtils.signRequest(httpRequestBuilder, signatureString);
                httpRequestBuilder.method("POST", formBuilder.build());

                JSONObject json;
                // Any failure is logged and replaced by an empty JSONObject, so subscribers see
                // success and must check the reply's fields themselves.
                try {
                    json = HttpRequestHelper.requestForJSON(httpRequestBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                    log.error("bindMobile error", e);
                    json = new JSONObject();
                }
                return json;
            }
        }));
    }

    /**
     * Returns an empty string, never null, for a number with no cached id; the size check only
     * skips the lookup on an empty map.
     */
    public static String getSessionId(String phoneNumber) {
        String sessionId = "";
        if (sessionIdCache != null && sessionIdCache.size() != 0) {
            String id = sessionIdCache.get(phoneNumber);
            if (id != null) {
                sessionId = id;
            }
        }
        return sessionId;
    }

    /**
     * isForgetPass picks recipientType "username" over "phonenumber"; isVoice picks which empty
     * flag field, voiceotp or textotp, is posted.
     */
    public static Single<JSONObject> sendOneTimePassword(final String phoneOrUsername, final boolean isVoice, final boolean isForgetPass) throws Exception {

        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(new Callable<JSONObject>() {
            public JSONObject call() throws Exception {
                String url;
                if (AccountUtils.accountManager().isLoggedIn()) {
                    url = AccountUtils.accountManager().getAccount().getInfo().getWebPrefixUrl() + "/SendOneTimePassword.action";
                } else {
                    url = "https://" + BootstrapManager.getInstance().getServiceHost() + "/SendOneTimePassword.action";
                }

                String recipient = CredentialUtils.encode(phoneOrUsername);
                Request.Builder httpRequestBuilder = HttpRequestHelper.createRequestBuilder(url);

                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("recipient", recipient);
                formBuilder.add("recipientType", isForgetPass ? "username" : "phonenumber");
                formBuilder.add(isVoice ? "voiceotp" : "textotp", "");

                // The signed text differs from the form body: for an encoded recipient E and voice
                // delivery it is "recipient=Evoiceotp=", with no separator and without
                // recipientType.
                String text = "recipient=" + recipient + (isVoice ? "voiceotp=" : "textotp=");
                String signatureString = EdamEncoder.encode(EdamEncoder.digest(text));
                InviteUtils.signRequest(httpRequestBuilder, signatureString);

                httpRequestBuilder.method("POST", formBuilder.build());

                JSONObject json;
                try {
                    // On failure the user is told by broadcast and the empty JSON carries on, so
                    // no session id gets cached.
                    json = HttpRequestHelper.requestForJSON(httpRequestBuilder.build());
                } catch (Exception e) {
                    e.printStackTrace();
                    PhoneAccountHelper.broadcastResetPasswordResult(R.string.mobile_sent_sms_fail);
                    json = new JSONObject();
                }

                // optString yields an empty string for a missing key, so only a real id is cached,
                // and under the unencoded value that bindMobileNumber later looks up.
                String sessionId = json.optString("sessionId");

                if (!TextUtils.isEmpty(sessionId)) {
                    PhoneAccountHelper.cacheSessionId(phoneOrUsername, sessionId);
                }
                // Internal builds log the whole reply and show its "c" field in a toast.
                if (AccountUtils.features().isInternalBuild()) {
                    log.info("send otp get:" + json.toString(), null);
                    ToastUtils.show("验证码：" + json.optString("c"), 1);
                }
                return json;
            }
        }));
    }

    /**
     * Null-safe chain: a missing identity info or identity gives false rather than an exception;
     * the four checks below follow the same pattern.
     */
    public static boolean hasPhoneNotFound(LoginResponse login) {
        return login.getIdentityInfo() != null
                && login.getIdentityInfo().getIdentity() != null
                && login.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE;
    }

    public static boolean hasPhoneNotFoundTwoFactorInUse(LoginResponse login) {
        return login.getIdentityInfo() != null
                && login.getIdentityInfo().getIdentity() != null
                && login.getIdentityInfo().getIdentity().getStatus() == IdentityStatus.NOT_FOUND_PHONE_TWO_FACTOR_IN_USE;
    }

    /**
     * Compares the identity type, not its status, unlike the two checks above.
     */
    public static boolean isEmailIdentity(LoginResponse login) {
        return login.getIdentityInfo() != null
                && login.getIdentityInfo().getIdentity() != null
                && login.getIdentityInfo().getIdentity().getType() == IdentityType.EMAIL;
    }

    public static boolean isPhoneIdentity(LoginResponse login) {
        return login.getIdentityInfo() != null
                && login.getIdentityInfo().getIdentity() != null
                && login.getIdentityInfo().getIdentity().getType() == IdentityType.PHONE_NUMBER;
    }

    public static boolean isUsernameIdentity(LoginResponse login) {
        return login.getIdentityInfo() != null
                && login.getIdentityInfo().getIdentity() != null
                && login.getIdentityInfo().getIdentity().getType() == IdentityType.USERNAME;
    }


    /**
     * The pattern is compiled on every call and needs exactly 11 digits: "13812345678" matches as
     * 1, 3, 8, then eight digits, while "16512345678" fails because 16 must be followed by 6.
     */
    public static boolean isValidMobileNumber(String number) {
        if (TextUtils.isEmpty(number)) return false;
        Pattern p = Pattern.compile(
                "^((13[0-9])|(14[579])|(15[0-35-9])|16[6]|(18[0-9])|(17[0135678]|19[189]))\\d{8}$");
        Matcher m = p.matcher(number);
        return m.matches();
    }

    /**
     * Runs PreResetPasswordTask with the given username and otp when subscribed; the raw Single
     * leaves callers to cast the result.
     */
    public static Single verifyPhoneLogin(String username, String otp) {
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(new PreResetPasswordTask(username, otp)));
    }

    /**
     * Arguments reach ResetPasswordTask in a different order from this method's parameters:
     * channelId second and twoFactorCode last.
     */
    public static Single signUpWithPhone(String username, String password, String twoFactorCode, boolean allDeviceMobileLogin, String channelId) {
        return RxJavaPlugins.onAssembly(new SingleFromCallable<>(new ResetPasswordTask(username, channelId, password, allDeviceMobileLogin, twoFactorCode)));
    }

    /**
     * The 6 and 64 here only fill the "N" placeholder in the plural messages; the limits actually
     * enforced come from DisplayUtils, which gets both the trimmed and the raw password.
     */
    public static boolean validatePassword(String password, BetterFragmentActivity context) {
        int passwordMinLength = 6;
        int passwordMaxLength = 64;

        pluralResources = ComponentResolver.INSTANCE.getFromContext(Evernote.getAppContext(), PluralFormatterProvider.class).getFormatter();
        boolean valid = false;
        String message = context.getString(R.string.invalid_password);
        // Any result without its own case keeps the generic invalid_password message; only INVALID
        // is also sent to the tracker.
        switch (DisplayUtils.validatePassword(password.trim(), password)) {
            case EMPTY:
                message = context.getString(R.string.password_required);
                break;
            case TOO_SHORT:
                message = pluralResources.format(R.string.plural_password_too_short, "N", Integer.toString(passwordMinLength));
                break;
            case TOO_LONG:
                message = pluralResources.format(R.string.plural_password_too_long, "N", Integer.toString(passwordMaxLength));
                break;
            case INVALID:
                message = context.getString(R.string.mobile_create_password_invalid) + " " + context.getString(R.string.please_try_again);
                Tracker.trackEvent("account_signup", "show_yx_dialog", "invalid_password", null);
                break;
            case VALID:
                valid = true;
                break;
            default:
                break;
        }
        // A valid password leaves any earlier dialog message on the activity untouched.
        if (!valid) {
            context.msDialogMessage = message;
        }
        return valid;
    }
}
