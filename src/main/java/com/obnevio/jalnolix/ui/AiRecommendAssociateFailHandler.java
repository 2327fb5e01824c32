/*
 * Stateless Runnable that shows the associate_fail string as a toast each time it runs, reused
 * through its single shared instance.
 */
package com.obnevio.jalnolix.ui;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

public final class AiRecommendAssociateFailHandler implements Runnable {

    public static final AiRecommendAssociateFailHandler instance = new AiRecommendAssociateFailHandler();

    private AiRecommendAssociateFailHandler() {
    }

    @Override
    public final void run() {
        ToastUtils.show(R.string.associate_fail);
    }
}
