/*
 * Asks the server whether the signed-in user is new and caches the answer per user id in a
 * preferences file of its own. A cached false ends the check at once through onCachedResult.
 * Otherwise it calls the freshman endpoint with the auth token; a parsable reply has its
 * isFreshman value stored and passed to onResult. A missing base URL, a network failure or an
 * unparsable body goes to onRequestFailed.
 */
package com.obnevio.discoveryinxiang.util;

import android.content.SharedPreferences;
import android.text.TextUtils;

import interceptor.AppEventBusHolder;
import httprequest.ApiRequest;
import app.net.callback.ResponseHandler;
import com.evernote.AppPreferences;
import com.evernote.util.AccountUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class FreshmanChecker {
    /**
     * Set on each check and read again by the asynchronous success handler to store the answer.
     */
    private SharedPreferences prefs;

    public void checkFreshman(FreshmanCallback callback) {
        // Stays empty if fetching the token throws, and the request is then sent with an empty
        // auth header.
        String auth = "";
        try {
            auth = AccountUtils.accountManager().getAccount().getInfo().getAuthToken();
        } catch (Exception e) {
        }
        String user = String.valueOf(AccountUtils.accountManager().getAccount().getInfo().getUserId());
        // One file per user id; for example, user 42 reads pref_freshman_checker42.
        String prefName = new StringBuilder("pref_freshman_checker").append(user).toString();
        prefs = AppPreferences.getPreferencesByName(prefName);
        // Defaults to true, so a user never checked goes to the server. A stored true also goes
        // back to the server; only a stored false skips it.
        boolean freshmanCheckerPref = prefs.getBoolean("pref_key_is_freshman", true);
        if (!freshmanCheckerPref) {
            callback.onCachedResult(false);
            return;
        }

        String baseUrl = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();
        // With no base URL, it reports a failed request and returns.
        if (TextUtils.isEmpty(baseUrl)){
            if (callback != null) {
                callback.onRequestFailed();
            }
            return;
        }

        ApiRequest builder = AppEventBusHolder.getInstance().newRequest();
        builder.setUrl(baseUrl + "/third/discovery/client/restful/public/blog-user/freshman");
        builder.addHeader("auth", auth);
        builder.execute(new ResponseHandler() {
            @Override
            public void onFailure(int errorCode, String msg) {
                if (callback != null) {
                    callback.onRequestFailed();
                }
            }

            @Override
            public void onSuccess(int code, String result) {
                JSONObject json = null;
                try {
                    json = new JSONObject(result);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // An unparsable body is reported as a failed request.
                if (json == null) {
                    if (callback != null) {
                        callback.onRequestFailed();
                    }
                    return;
                }
                // optBoolean gives false when the key is missing. That false is then stored, and
                // later checks return the cached false.
                boolean isFreshman = json.optBoolean("isFreshman");
                prefs.edit().putBoolean("pref_key_is_freshman", isFreshman).apply();
                if (callback != null) {
                    callback.onResult(isFreshman);
                }
            }
        });
    }

    /**
     * onCachedResult only ever receives false; onResult carries the server's answer.
     */
    public interface FreshmanCallback {
        void onResult(boolean isFreshman);
        void onCachedResult(boolean isFreshman);
        void onRequestFailed();
    }
}
