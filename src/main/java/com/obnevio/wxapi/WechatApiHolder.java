/*
 * Holds one lazily created WeChat SDK API object, registered under the app id, and checks whether
 * the WeChat app is installed.
 */
package com.obnevio.wxapi;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.ui.helper.DisplayUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WechatApiHolder {
    private static IWXAPI wxApi;

    public static boolean isWxInstalled(IWXAPI api, Context context) {
        boolean isWxInstalled = api.isWXAppInstalled();
        if (!isWxInstalled) {
            // When the SDK reports no install, the result falls back to DisplayUtils' check for
            // the com.tencent.mm package.
            isWxInstalled=DisplayUtils.isAppInstalled(context,"com.tencent.mm");
        }
        return isWxInstalled;
    }

    public static IWXAPI getApi() {
        // The first call creates and registers the API; later calls reuse the same object.
        if (null == wxApi) {
            wxApi = WXAPIFactory.createWXAPI(Evernote.getAppContext(), "YOUR_WECHAT_APP_ID");
            wxApi.registerApp("YOUR_WECHAT_APP_ID");
        }

        return wxApi;
    }

}
