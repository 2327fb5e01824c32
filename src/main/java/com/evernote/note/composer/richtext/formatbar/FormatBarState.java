package com.evernote.note.composer.richtext.formatbar;

import android.view.View;

/** Whether the note editor's format bar is up. */
public enum FormatBarState {
    SHOWN,
    HIDDEN;

    /** The state a view visibility stands for: only VISIBLE is shown. */
    public static FormatBarState of(int visibility) {
        return visibility == View.VISIBLE ? SHOWN : HIDDEN;
    }
}
