/*
 * Posted by pollQrcodeStatus after a 401 or unlisted reply code; it starts the next polling round
 * with the same callback, and that is what keeps the loop going.
 */
package com.obnevio.wxapi;

import com.evernote.ui.landing.WechatQrcodeActivity;

class RetryLoginRunnable implements Runnable {
    final WechatLoginHelper loginHelper;
    final WechatQrcodeActivity.WechatQrcodeCallback callback;


    RetryLoginRunnable(WechatLoginHelper login, WechatQrcodeActivity.WechatQrcodeCallback callback) {
        this.loginHelper = login;
        this.callback = callback;
    }

    @Override
    public void run() {
        loginHelper.pollQrcodeStatus(callback);
        //                                                    启动下次轮询


    }
}
