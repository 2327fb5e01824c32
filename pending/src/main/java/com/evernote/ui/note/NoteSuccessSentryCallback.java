package com.evernote.ui.note;

import io.sentry.f3_2;
import io.sentry.q0_2;
import io.sentry.q5_2;
import io.sentry.u5_2;

/**
 * target must be a CeNoteFragment for onSuccess and a u5_2 for e. The wrong type throws
 * ClassCastException.
 */
public final class NoteSuccessSentryCallback implements CeNoteFragment.SuccessCallback, f3_2 {
    public final Object target;

    public NoteSuccessSentryCallback(Object target) {
        this.target = target;
    }

    @Override
    public void onSuccess() {
        CeNoteFragment.convertToRteWithCheck((CeNoteFragment) this.target);
    }

    @Override
    public void e(q0_2 scope) {
        u5_2 hub = (u5_2) this.target;
        scope.b0(new q5_2(hub, scope));
    }
}
