/*
 * Stateless shared Runnable that shows the operation-failed toast when run; the private
 * constructor leaves instance as the only object.
 */
package com.obnevio.cyrilin.note;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

public final class NoteFailedToastTaskRunnable implements Runnable {
    public static final NoteFailedToastTaskRunnable instance = new NoteFailedToastTaskRunnable();
    private NoteFailedToastTaskRunnable() {
    }
    @Override
    public final void run() {
        ToastUtils.show(R.string.operation_failed, 0, 0);
    }
}
