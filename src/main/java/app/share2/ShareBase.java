/*
 * Holds state shared by share controllers: a logger tagged ShareNoteDialog, an activity that
 * subclasses assign, and a WeChat API handle.
 */
package app.share2;

import android.app.Activity;

import com.evernote.Evernote;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import logging2.Logger2;

abstract class ShareBase {

    static final Logger2 log = Logger2.forTag("ShareNoteDialog");

    Activity activity;
    private IWXAPI wxApi;

    IWXAPI getWxApi() {
        // Created on the first call with the application context and reused for the instance's
        // lifetime.
        if(this.wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(Evernote.getAppContext(), "YOUR_WECHAT_APP_ID");
        }
        return wxApi;
    }
}
