/*
 * Submits a password reset for a recipient, with its one-time code, the new password, a
 * revoke-all-sessions choice and an optional two-factor code, to the ResetPasswordJSON endpoint,
 * and returns the JSON reply. The request is signed with a digest over these values plus the
 * recipient's cached session id when present. Unlike the pre-reset call, no timestamp is signed or
 * sent. A failed request broadcasts a reset failure message and yields an empty JSONObject, and
 * the reply is logged only on internal builds.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.android.edam.EdamEncoder;
import com.obnevio.R;

import java.util.concurrent.Callable;

import okhttp3.Request;

import org.json.JSONObject;

class ResetPasswordTask implements Callable {
    final String recipient;
    final String otp;
    final String password;
    final boolean revokeAllSessions;
    final String twoFactorCode;

    ResetPasswordTask(String recipient, String otp, String password, boolean revokeAllSessions, String twoFactorCode) {
        this.recipient = recipient;
        this.otp = otp;
        this.password = password;
        this.revokeAllSessions = revokeAllSessions;
        this.twoFactorCode = twoFactorCode;
    }

    @Override // java.util.concurrent.Callable
    public Object call() throws Exception {
        Request.Builder requestBuilder = HttpRequestHelper.createRequestBuilder(new StringBuilder("https://")
                .append(com.evernote.ui.helper.BootstrapManager.getInstance().getServiceHost()).append("/ResetPasswordJSON.action")
                .toString());
        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
        String sessionId = PhoneAccountHelper.getSessionId(this.recipient);
        // The signature source keeps keys in alphabetical order with no separators: otp, password,
        // recipient and revokeallsessions, then sessionid and twofactorcode when non-empty. e.g. a
        // true flag adds revokeallsessions=true.
        StringBuilder builder = new StringBuilder("otp=");
        builder.append(CredentialUtils.encode(this.otp));
        builder.append("password=");
        builder.append(CredentialUtils.encode(this.password));
        builder.append("recipient=");
        builder.append(CredentialUtils.encode(this.recipient));
        builder.append("revokeallsessions=");
        // String.valueOf gives the text true or false, the same text that goes into the
        // revokeAllSessions form field.
        builder.append(String.valueOf(this.revokeAllSessions));
        String signSource = builder.toString();
        if (!TextUtils.isEmpty(sessionId)) {
            signSource = signSource + "sessionid=" + sessionId;
        }
        if (!TextUtils.isEmpty(this.twoFactorCode)) {
            signSource = new StringBuilder(signSource).append("twofactorcode=").append(this.twoFactorCode)
                    .toString();
        }
        String signature = EdamEncoder.encode(EdamEncoder.digest(signSource));
        // Only the recipient is left out of the form when empty; the password and otp are always
        // sent encoded.
        if (!TextUtils.isEmpty(this.recipient)) {
            formBuilder.add("recipient", CredentialUtils.encode(this.recipient));
        }
        formBuilder.add("password", CredentialUtils.encode(this.password));
        formBuilder.add("otp", CredentialUtils.encode(this.otp));
        formBuilder.add("revokeAllSessions", String.valueOf(this.revokeAllSessions));
        // The session id and two-factor code are sent only when non-empty, matching when they are
        // added to the signature.
        if (!StringUtils2.isEmpty(sessionId)) {
            formBuilder.add("sessionId", sessionId);
        }
        if (!TextUtils.isEmpty(this.twoFactorCode)) {
            formBuilder.add("twoFactorCode", this.twoFactorCode);
        }
        InviteUtils.signRequest(requestBuilder, signature);
        requestBuilder.method("POST", formBuilder.build());
        JSONObject response = null;
        try {
            response = HttpRequestHelper.requestForJSON(requestBuilder.build());
        } catch (Exception e) {
            e.printStackTrace();
            PhoneAccountHelper.broadcastResetPasswordResult(R.string.reset_password_fail);
        }
        // The full reply, session id included, is logged only on internal builds.
        if (response != null && AccountUtils.features().isInternalBuild()) {
            StringBuilder logBuilder = new StringBuilder("verify captcha got：");
            logBuilder.append(response.toString());
            PhoneAccountHelper.log.info(logBuilder.toString(), null);
        }
        // A failed request still returns an empty object, so callers never receive null.
        return response == null ? new JSONObject() : response;
    }
}
