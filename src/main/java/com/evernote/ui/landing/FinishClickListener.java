/*
 * Click handler that finishes the held WechatQrcodeActivity on each tap, without setting a result
 * here.
 */
package com.evernote.ui.landing;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final WechatQrcodeActivity activity;

    FinishClickListener(WechatQrcodeActivity activity) {
        this.activity = activity;
    }

    @Override public void onClick(View v) {
        activity.finish();
    }
}
