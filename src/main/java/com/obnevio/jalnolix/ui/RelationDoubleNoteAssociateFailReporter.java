/*
 * Shared Runnable with no state that shows the associate_fail string resource as a toast whenever
 * it runs; only the static instance exists.
 */
package com.obnevio.jalnolix.ui;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

public final class RelationDoubleNoteAssociateFailReporter implements Runnable {

    public static final RelationDoubleNoteAssociateFailReporter instance = new RelationDoubleNoteAssociateFailReporter();

    private RelationDoubleNoteAssociateFailReporter() {
    }

    @Override
    public final void run() {
        ToastUtils.show(R.string.associate_fail);
    }
}
