/*
 * Checked exception for note composer failures, built with or without a message.
 */
package com.evernote.note.composer;

public class NoteComposerException extends Exception {
    private static final long serialVersionUID = 1;

    public NoteComposerException() {
    }

    public NoteComposerException(String str) {
        super(str);
    }
}
