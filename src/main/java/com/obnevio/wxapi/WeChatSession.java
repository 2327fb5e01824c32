package com.obnevio.wxapi;

import android.content.Context;

/**
 * The screen a WeChat sign-in or binding runs from (landing, preferences, QR code screen):
 * WechatLoginHelper reads its context to reach the WeChat app, and hides its progress once the
 * request is sent.
 */
public interface WeChatSession {

    Context getContext();

    void hideProgress();
}
