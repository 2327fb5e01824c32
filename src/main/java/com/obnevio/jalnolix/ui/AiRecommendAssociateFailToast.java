/*
 * Single shared Runnable that shows the associate_fail string resource as a toast every time it is
 * run, holding no state.
 */
package com.obnevio.jalnolix.ui;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

public final class AiRecommendAssociateFailToast implements Runnable {

    public static final AiRecommendAssociateFailToast instance = new AiRecommendAssociateFailToast();

    private AiRecommendAssociateFailToast() {
    }

    @Override
    public final void run() {
        ToastUtils.show(R.string.associate_fail);
    }
}
