/*
 * Turns the auth token from a successful login-status reply into an AuthResult. call() reads
 * content.authToken from the JSON given to the constructor and picks a host: the account's service
 * URL, or the bootstrap service host when that is empty. It then builds a user store client with
 * the cache directory and asks it to authenticate the token. It returns null when the client
 * cannot be created, and also when authentication throws one of the caught EDAM or Thrift
 * exceptions.
 */
package com.obnevio.wxapi;

import android.text.TextUtils;

import com.evernote.android.edam.EdamEncoder;
import com.evernote.thrift.ThriftException;
import com.evernote.thrift.transport.TransportException;
import com.evernote.ui.helper.BootstrapManager;
import com.evernote.util.AccountUtils;

import app.auth.rpc.AuthResult;
import app.auth.rpc.UserStoreClient;

import java.io.File;
import java.util.concurrent.Callable;

import org.json.JSONObject;

import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;

class AuthenticateCallable implements Callable {
    final JSONObject responseJson;

    AuthenticateCallable(WechatLoginHelper wechatLoginHelper, JSONObject jsonObject) {
        this.responseJson = jsonObject;
    }

    @Override
    public Object call() throws Exception {
        AuthResult authResult = null;
        // optJSONObject returns null when there is no content object, so this line then throws
        // from call(); a missing authToken reads as an empty string.
        String authToken = responseJson.optJSONObject("content").optString("authToken");
        String defaultHost = com.evernote.util.AccountUtils.accountManager().getAccount().getAccountInfo().getServiceUrl();
        if (TextUtils.isEmpty(defaultHost)) {
            defaultHost = BootstrapManager.getInstance().getServiceHost();
        }

        File cacheDir = null;
        try {
            cacheDir = new File(AccountUtils.file().getCacheDirPath());
        } catch (Exception e) {
            WechatLoginHelper.getLogger().error("BaseSession::error" + e.toString(), null);
        }
        UserStoreClient client = null;
        try {
            client = EdamEncoder.createUserStoreClient(defaultHost, cacheDir);
        } catch (TransportException e) {
            e.printStackTrace();
            return null;
        }
        try {

            authResult = client.buildAuthenticationResultByAuthToken(authToken);
        } catch (EDAMUserException e) {
            e.printStackTrace();
        } catch (EDAMSystemException e) {
            e.printStackTrace();
        } catch (EDAMNotFoundException e) {
            e.printStackTrace();
        } catch (ThriftException e) {
            e.printStackTrace();
        }
        return authResult;
    }
}
