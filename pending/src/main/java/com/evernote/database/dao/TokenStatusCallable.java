/*
 * Wraps one of two token-related operations in a Callable: loading a workspace by key through
 * WorkspaceDao, or posting an auth token to a bind status endpoint and returning the JSON reply.
 * The constructor chosen sets mode, and call() branches on it. In mode 1 the target field carries
 * the platform string instead of a DAO.
 */
package com.evernote.database.dao;

import android.text.TextUtils;

import com.evernote.util.HttpRequestHelper;
import com.obnevio.wxapi.WechatLoginHelper;

import java.util.concurrent.Callable;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

public final class TokenStatusCallable implements Callable {

    /** 0 runs the workspace load, any other value the bind status check. */
    public final int mode;

    public final Object target;

    public final String key;

    public TokenStatusCallable(WorkspaceDao workspaceDao, String key) {
        this.mode = 0;
        this.target = workspaceDao;
        this.key = key;
    }

    @Override
    public final Object call() throws JSONException {
        switch (this.mode) {
            case 0:
                return WorkspaceDao.loadByKey((WorkspaceDao) this.target, this.key);
            default: {
                String authToken = this.key;
                // In mode 1 the target field carries a String, so this cast depends on the second
                // constructor having set it.
                String platform = (String) this.target;
                Request.Builder builder = HttpRequestHelper.createRequestBuilder(WechatLoginHelper.getBaseUrl() + "/third/auth/v1/checkBindStatusByAuthToken");
                JSONObject params = new JSONObject();
                params.put("authToken", authToken);
                // The platform key is sent only when the value is non-null and non-empty; an empty
                // platform is treated like an absent one.
                if (!TextUtils.isEmpty(platform)) {
                    params.put("platform", platform);
                }
                WechatLoginHelper.appendCommonParams(params);
                // The JSON parameters are posted as a UTF-8 JSON body. Callers see a failed
                // request and an empty reply the same way.
                builder.method("POST", RequestBody.create(MediaType.parse("application/json; charset=utf-8"), params.toString()));
                JSONObject result;
                try {
                    result = HttpRequestHelper.requestForJSON(builder.build());
                } catch (Exception e) {
                    // Any request failure is reported as an empty result.
                    result = new JSONObject();
                }
                return result;
            }
        }
    }

    /**
     * The argument order is reversed from the workspace constructor, which is what tells the two
     * overloads apart.
     */
    public TokenStatusCallable(String authToken, String platform) {
        this.mode = 1;
        this.key = authToken;
        this.target = platform;
    }
}
