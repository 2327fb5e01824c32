/*
 * NewNoteActivity subclass whose configuration-change override only delegates to the superclass.
 */
package com.evernote.note.composer;

import android.content.res.Configuration;

public class NoteActivity extends NewNoteActivity {
    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }
}
