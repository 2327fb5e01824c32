/*
 * Singleton no-argument Kotlin callback that shows the native_note_history_save_failed toast on
 * each call and returns Unit.
 */
package com.evernote.ui.note;

import com.evernote.util.ToastUtils;
import com.obnevio.R;

public final class NativeHistorySaveFailedAction implements kotlin.jvm.functions.Function0<Object> {
    public static final NativeHistorySaveFailedAction INSTANCE;

    @Override
    public final Object invoke() {
        ToastUtils.show(R.string.native_note_history_save_failed);
        return kotlin.Unit.INSTANCE;
    }

    private NativeHistorySaveFailedAction() {}

    static {
        INSTANCE = new NativeHistorySaveFailedAction();
    }

}
