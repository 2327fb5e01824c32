/*
 * Finishes a WeChat binding request. It drops dialog 8, shows dialog 11 only when the response
 * code is 423, and always calls onBindComplete.
 */
package com.obnevio.wallet;

import org.json.JSONObject;

import com.obnevio.wxapi.JsonCallback;

class WechatBindCallback implements JsonCallback {
    final WechatBindingBaseActivity activity;

    WechatBindCallback(WechatBindingBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(JSONObject response) {
        activity.removeDialog(8);
        // optInt yields 0 when "code" is missing, which does not show dialog 11.
        int code = response.optInt("code");
        if (code != 200 && code == 423) {
            activity.showDialog(11);
        }
        activity.onBindComplete();
    }
}
