/*
 * Posts a recipient and its one-time code to the PreResetPassword endpoint on the bootstrap
 * service host and returns the JSON reply. The request is signed with a digest over the encoded
 * otp and recipient, the recipient's cached session id when present, and a timestamp that is also
 * sent as a form field. A non-empty session id in the reply is cached under the recipient through
 * PhoneAccountHelper. On a request failure a failure message is broadcast and an empty JSONObject
 * is returned, not null.
 */
package com.evernote.util;

import android.text.TextUtils;

import com.evernote.android.edam.EdamEncoder;
import com.obnevio.R;

import java.util.concurrent.Callable;

import okhttp3.Request;

import org.json.JSONObject;

class PreResetPasswordTask implements Callable {
    final String recipient;
    final String otp;

    PreResetPasswordTask(String recipient, String otp) {
        this.recipient = recipient;
        this.otp = otp;
    }

    @Override // java.util.concurrent.Callable
    public Object call() throws Exception {
        Request.Builder requestBuilder = HttpRequestHelper.createRequestBuilder(new StringBuilder("https://")
                .append(com.evernote.ui.helper.BootstrapManager.getInstance().getServiceHost()).append("/PreResetPassword.action")
                .toString());
        okhttp3.FormBody.Builder formBuilder = new okhttp3.FormBody.Builder();
        String sessionId = PhoneAccountHelper.getSessionId(this.recipient);
        // One timestamp value goes into both the signature and the timeStamp field, so the signed
        // value matches what is sent.
        long currentTimeMillis = System.currentTimeMillis();
        // The signature source concatenates key=value pairs in alphabetical key order with no
        // separators, e.g. otp=Xrecipient=Ysessionid=Ztimestamp=T.
        StringBuilder builder = new StringBuilder("otp=");
        builder.append(CredentialUtils.encode(this.otp));
        builder.append("recipient=");
        builder.append(CredentialUtils.encode(this.recipient));
        String signSource = builder.toString();
        if (!TextUtils.isEmpty(sessionId)) {
            signSource = signSource + "sessionid=" + sessionId;
        }
        String signature = EdamEncoder.encode(EdamEncoder.digest(signSource + "timestamp=" + currentTimeMillis));
        if (!TextUtils.isEmpty(sessionId)) {
            formBuilder.add("sessionId", sessionId);
        }
        // An empty otp or recipient is left out of the form but is still part of the signature
        // source.
        if (!TextUtils.isEmpty(this.otp)) {
            formBuilder.add("otp", CredentialUtils.encode(this.otp));
        }
        formBuilder.add("timeStamp", "" + currentTimeMillis);
        if (!TextUtils.isEmpty(this.recipient)) {
            formBuilder.add("recipient", CredentialUtils.encode(this.recipient));
        }
        InviteUtils.signRequest(requestBuilder, signature);
        requestBuilder.method("POST", formBuilder.build());
        JSONObject response = null;
        try {
            response = HttpRequestHelper.requestForJSON(requestBuilder.build());
        } catch (Exception e) {
            // response stays null here, so the method goes on and ends by returning an empty
            // object after the broadcast.
            e.printStackTrace();
            PhoneAccountHelper.broadcastResetPasswordResult(R.string.mobile_otp_verify_fail);
        }
        if (response != null) {
            // The session id is kept out of the log
            JSONObject loggable = new JSONObject(response.toString());
            loggable.remove("sessionId");
            StringBuilder logBuilder = new StringBuilder("verify captcha got：");
            logBuilder.append(loggable.toString());
            PhoneAccountHelper.log.info(logBuilder.toString(), null);
        }
        // Only a non-empty sessionId replaces the cached one; a missing or empty value leaves the
        // cache as it was.
        if (response != null && response.has("sessionId")) {
            String newSessionId = response.optString("sessionId");
            if (!TextUtils.isEmpty(newSessionId)) {
                PhoneAccountHelper.cacheSessionId(this.recipient, newSessionId);
            }
        }
        return response == null ? new JSONObject() : response;
    }
}
