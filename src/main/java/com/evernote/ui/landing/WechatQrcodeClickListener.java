/*
 * Click handler that calls registerWxCallback on the held WechatQrcodeActivity each time its view
 * is tapped.
 */
package com.evernote.ui.landing;

import android.view.View;

class WechatQrcodeClickListener implements View.OnClickListener {
    final WechatQrcodeActivity activity;

    WechatQrcodeClickListener(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.registerWxCallback();
    }
}
