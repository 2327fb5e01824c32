/*
 * Stateless shared Runnable that shows the operation-failed toast when run; the private
 * constructor makes instance the only object.
 */
package com.obnevio.cyrilin.note;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

public final class NoteFailedToastRunnable implements Runnable {
    public static final NoteFailedToastRunnable instance = new NoteFailedToastRunnable();
    private NoteFailedToastRunnable() {
    }
    @Override
    public final void run() {
        ToastUtils.show(R.string.operation_failed, 0, 0);
    }
}
