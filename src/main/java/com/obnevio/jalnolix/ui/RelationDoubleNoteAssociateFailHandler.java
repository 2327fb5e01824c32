/*
 * Stateless Runnable that shows the associate_fail string as a toast on each run; callers share
 * the one static instance instead of creating their own.
 */
package com.obnevio.jalnolix.ui;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

public final class RelationDoubleNoteAssociateFailHandler implements Runnable {

    public static final RelationDoubleNoteAssociateFailHandler instance = new RelationDoubleNoteAssociateFailHandler();

    private RelationDoubleNoteAssociateFailHandler() {
    }

    @Override
    public final void run() {
        ToastUtils.show(R.string.associate_fail);
    }
}
