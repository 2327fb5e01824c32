/*
 * Shared stateless runnable that shows the operation-failed string as a toast each time it runs,
 * so one instance can be posted repeatedly.
 */
package com.obnevio.ai.talk.service;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

public final class OperationFailedToastRunnable implements Runnable {
    public static final OperationFailedToastRunnable INSTANCE = new OperationFailedToastRunnable();

    private OperationFailedToastRunnable() {
    }

    @Override
    public final void run() {
        ToastUtils.show(R.string.operation_failed, 0, 0);
    }
}
