/*
 * No-argument Kotlin callback that passes its fragment reference and key to
 * CeNoteFragment.ExitSaveHandler.notifyRedo and returns Unit. The reference is weak, so the
 * callback alone does not keep the fragment alive.
 */
package com.evernote.ui.note;

import java.lang.ref.WeakReference;

public final class WeakNoteCallback implements kotlin.jvm.functions.Function0<Object> {
    public final WeakReference fragmentRef;
    public final String key;

    public WeakNoteCallback(WeakReference weakreference, String s) {
        fragmentRef = weakreference;
        key = s;
    }

    @Override
    public final Object invoke() {
        CeNoteFragment.ExitSaveHandler.notifyRedo(fragmentRef, key);
        return kotlin.Unit.INSTANCE;
    }

}
