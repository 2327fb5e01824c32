/*
 * Shared stateless Runnable whose run shows the associate_fail string resource as a toast; the
 * private constructor keeps the static instance the only one.
 */
package com.obnevio.jalnolix.ui;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

public final class AiRecommendAssociateFailReporter implements Runnable {

    public static final AiRecommendAssociateFailReporter instance = new AiRecommendAssociateFailReporter();

    private AiRecommendAssociateFailReporter() {
    }

    @Override
    public final void run() {
        ToastUtils.show(R.string.associate_fail);
    }
}
