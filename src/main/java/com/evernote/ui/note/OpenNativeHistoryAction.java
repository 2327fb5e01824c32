/*
 * Kotlin no-argument function that opens the native note history on a weakly held fragment. It
 * does nothing once the fragment has been collected, and always returns Unit.
 */
package com.evernote.ui.note;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class OpenNativeHistoryAction implements Function0 {

    public final WeakReference fragmentRef;

    public OpenNativeHistoryAction(WeakReference weakReference) {
        this.fragmentRef = weakReference;
    }

    @Override
    public final Object invoke() {
        CeNoteFragment fragment = (CeNoteFragment) this.fragmentRef.get();
        if (fragment != null) {
            fragment.openNativeHistory();
        }
        return Unit.INSTANCE;
    }
}
