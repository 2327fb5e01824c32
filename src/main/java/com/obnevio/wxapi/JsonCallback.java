/*
 * Receives the JSON that WechatLoginHelper's requests produce.
 */
package com.obnevio.wxapi;

import org.json.JSONObject;

public interface JsonCallback {
    void onResult(JSONObject response);
}
