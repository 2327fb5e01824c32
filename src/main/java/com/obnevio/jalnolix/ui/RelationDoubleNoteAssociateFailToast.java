/*
 * Stateless Runnable, used through its static instance, that shows the associate_fail string
 * resource as a toast each time it is run.
 */
package com.obnevio.jalnolix.ui;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

public final class RelationDoubleNoteAssociateFailToast implements Runnable {

    public static final RelationDoubleNoteAssociateFailToast instance = new RelationDoubleNoteAssociateFailToast();

    private RelationDoubleNoteAssociateFailToast() { }

    @Override
    public final void run() {
        ToastUtils.show(R.string.associate_fail);
    }
}
