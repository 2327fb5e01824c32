/*
 * Delayed retry of the pre-share request. It calls requestPreShare again only while the handler's
 * weakly held activity still exists and is not destroyed.
 */
package com.evernote.sharing.wechatminiprogram;

import android.app.Activity;

class RetryPreShareRunnable implements Runnable {
    final /* synthetic */ WeChatMiniProgramShare this$0;

    RetryPreShareRunnable(WeChatMiniProgramShare wechatminiprogramshare) {
        this.this$0 = wechatminiprogramshare;
    }

    public void run() {
        Activity activity = this.this$0.handler.activityRef.get();
        if (activity != null && !activity.isDestroyed()) {
            this.this$0.requestPreShare();
        }
    }
}
