package com.evernote.sharing.wechatminiprogram;

import android.content.DialogInterface;

/**
 * The share's progress dialog was cancelled: the share is abandoned, so its pending retries are
 * dropped (a reply still in flight is ignored, as the dialog no longer shows).
 */
class ProgressCancelListener implements DialogInterface.OnCancelListener {
    final WeChatMiniProgramShare share;

    ProgressCancelListener(WeChatMiniProgramShare share) {
        this.share = share;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        share.unregister();
    }
}
