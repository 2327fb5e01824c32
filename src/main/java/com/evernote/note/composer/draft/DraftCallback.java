package com.evernote.note.composer.draft;

import android.net.Uri;

import app.image.Note;

import java.io.IOException;
import java.util.List;

/**
 * What a DraftSaver (NoteCreator, DraftNoteEditor) asks of whoever owns the note while it saves
 * it: the note's meta info, its content (as an ENML file, or as text), its resources and tag
 * names, what to do when the stored note changed meanwhile, and the outcome.
 */
public abstract class DraftCallback {

    /** Fills in the meta info (title, content class, source ...) before the note is written. */
    public abstract void getMetaInfo(MetaInfo metaInfo);

    /** The ENML file to store as the note's content, or null when the content comes as text. */
    public abstract Uri getSourceENMLUri() throws IOException;

    /** The note's ENML as text; asked only when getSourceENMLUri() gave no file. */
    public String getSimpleRichTextContent() throws IOException {
        return null;
    }

    /** The resources the content refers to (null: none). */
    public abstract List<DraftResource> getResources() throws IOException;

    /** The tag names of the note (null: the tags stay as they are). */
    public abstract List<String> getTags();

    /**
     * Told before anything is written. The answer says whether the listener followed the start;
     * the save goes on either way (the OCR saver answers false and still expects its note).
     */
    public boolean onSaveStart() {
        return true;
    }

    /**
     * The stored note (guid, title, usn, notebook) was synced while the draft was edited: 1 keeps
     * both (the draft is saved as a new note that names the stored one as its conflict), any
     * other answer writes the draft over the stored note.
     */
    public int onConflictDetection(Note storedNote) {
        return 1;
    }

    /**
     * The save has ended: error is null when the note was written, noteGuid is the note it was
     * written to, conflictingSave tells that it went to a new conflict note.
     */
    public abstract void onSaveFinish(String error, String noteGuid, boolean conflictingSave);
}
