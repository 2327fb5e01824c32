package callback;

import android.net.Uri;

import app.image.Note;
import com.evernote.note.composer.draft.DraftCallback;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;

import java.io.IOException;
import java.util.List;

/**
 * The draft of a note that an incoming intent (quick send, share) hands over whole: its ENML file
 * ({@link #getEnmlUri()}) or, without one, its text ({@link #getContent()}), its resources and its
 * meta info. A DraftSaver (NoteCreator, DraftNoteEditor) asks for them through DraftCallback; the
 * save's start and outcome come back as {@link #onSaveStarted()} and {@link #onSaveFinished}.
 */
public abstract class NoteDraftCallback extends DraftCallback {

    /** Fills the meta info (notebook, title, source, reminder ...) of the note to write. */
    public abstract void fillMetaInfo(MetaInfo metaInfo);

    /** Told once the meta info is filled, before the note is written. */
    public abstract void onMetaInfoLoaded(MetaInfo metaInfo);

    /** The note's ENML as text, asked when {@link #getEnmlUri()} gives no file. */
    public abstract String getContent();

    /** The ENML file of the note, or null. */
    public abstract Uri getEnmlUri();

    public abstract List<DraftResource> getDraftResources();

    /**
     * What to do when the stored note changed meanwhile: 1 keeps both, any other answer writes the
     * draft over it (DraftCallback.onConflictDetection).
     */
    public abstract int getSourceType(Note note);

    /** Saved without the editor on screen (no draft UI). */
    public abstract boolean isSilent();

    /** Saved from a quick send (share) rather than from the editor. */
    public abstract boolean isQuickSend();

    /** The editor's draft mode went on or off while this draft was open. */
    public abstract void onDraftModeChanged(boolean isDraft);

    public abstract void onSaveStarted();

    /** error is null and success true when the note was written to noteGuid. */
    public abstract void onSaveFinished(String errorMessage, String noteGuid, boolean success);

    @Override
    public void getMetaInfo(MetaInfo metaInfo) {
        fillMetaInfo(metaInfo);
        onMetaInfoLoaded(metaInfo);
    }

    @Override
    public Uri getSourceENMLUri() throws IOException {
        return getEnmlUri();
    }

    @Override
    public String getSimpleRichTextContent() throws IOException {
        return getContent();
    }

    @Override
    public List<DraftResource> getResources() throws IOException {
        return getDraftResources();
    }

    @Override
    public int onConflictDetection(Note storedNote) {
        return getSourceType(storedNote);
    }

    @Override
    public boolean onSaveStart() {
        onSaveStarted();
        return true;
    }

    @Override
    public void onSaveFinish(String error, String noteGuid, boolean conflictingSave) {
        onSaveFinished(error, noteGuid, error == null);
    }
}
