package com.evernote.note.composer;

/**
 * The note would grow past the largest note size the account allows, and the account cannot be
 * upgraded to a larger limit (for those, NoteComposerException is thrown).
 */
public class NoteSizeLimitException extends Exception {
    private static final long serialVersionUID = 1;

    public NoteSizeLimitException(String message) {
        super(message);
    }
}
