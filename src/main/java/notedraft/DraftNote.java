package notedraft;

import android.net.Uri;

import com.evernote.note.composer.draft.DraftCallback;
import com.evernote.note.composer.draft.MetaInfo;

import java.io.IOException;

import app.image.Note;

/**
 * A note draft handed to a DraftSaver (NoteCreator) to be stored, answering the saver under the draft's own names:
 * the meta info (fillMetaInfo), the ENML file (getContentUri) or text (getContentText), the answer when the stored
 * note changed meanwhile (getWriteStatus: 1 keeps both, any other writes over it) and the outcome (onSaveFinish2).
 */
public abstract class DraftNote extends DraftCallback {

    public abstract void fillMetaInfo(MetaInfo metaInfo);

    public abstract Uri getContentUri() throws IOException;

    public abstract String getContentText() throws IOException;

    public abstract int getWriteStatus(Note storedNote);

    public abstract void onSaveFinish2(String error, String guid, boolean merged);

    @Override
    public final void getMetaInfo(MetaInfo metaInfo) {
        fillMetaInfo(metaInfo);
    }

    @Override
    public final Uri getSourceENMLUri() throws IOException {
        return getContentUri();
    }

    @Override
    public final String getSimpleRichTextContent() throws IOException {
        return getContentText();
    }

    @Override
    public final int onConflictDetection(Note storedNote) {
        return getWriteStatus(storedNote);
    }

    @Override
    public final void onSaveFinish(String error, String noteGuid, boolean conflictingSave) {
        onSaveFinish2(error, noteGuid, conflictingSave);
    }
}
