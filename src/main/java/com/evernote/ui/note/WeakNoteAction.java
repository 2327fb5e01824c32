/*
 * Kotlin no-argument function that passes the weak fragment reference and the stored string to
 * ExitSaveHandler.notifyUndo and returns Unit. Checking whether the fragment is still alive is
 * left to notifyUndo.
 */
package com.evernote.ui.note;

import java.lang.ref.WeakReference;

import kotlin.jvm.functions.Function0;
import kotlin.Unit;

public final class WeakNoteAction implements Function0 {

    public final WeakReference fragmentRef;

    public final String value;

    public WeakNoteAction(WeakReference weakReference, String value) {
        this.fragmentRef = weakReference;
        this.value = value;
    }

    @Override
    public final Object invoke() {
        CeNoteFragment.ExitSaveHandler.notifyUndo(this.fragmentRef, this.value);
        return Unit.INSTANCE;
    }
}
