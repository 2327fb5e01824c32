package com.evernote.ui.note;


/**
 * target must be a CeNoteFragment for onSuccess. The wrong type throws ClassCastException.
 */
public final class NoteSuccessSentryCallback implements CeNoteFragment.SuccessCallback {
    public final Object target;

    public NoteSuccessSentryCallback(Object target) {
        this.target = target;
    }

    @Override
    public void onSuccess() {
        CeNoteFragment.convertToRteWithCheck((CeNoteFragment) this.target);
    }
}
