package com.evernote.note.composer.draft;

import android.content.Context;
import android.net.Uri;

import com.evernote.client.Account2;
import com.evernote.util.FileUtils2;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.Iterator;

/**
 * The draft of a note that saveDone() (or start(), on a thread of its own) creates from what its
 * DraftCallback gives: meta info, content, resources and tags. With given content and
 * updateExisting (a version of the note restored from its history) it writes that content over
 * the stored note of noteGuid instead.
 */
public class NoteCreator extends DraftSaver {

    public NoteCreator(Context context, String notebookGuid, boolean isLinked, boolean userCreated,
            DraftCallback callbacks, Account2 account) {
        this(context, null, notebookGuid, isLinked, userCreated, callbacks, account);
    }

    public NoteCreator(Context context, String noteGuid, String notebookGuid, boolean isLinked, boolean userCreated,
            DraftCallback callbacks, Account2 account) {
        this(context, noteGuid, notebookGuid, isLinked, userCreated, callbacks, account, (String) null);
    }

    /**
     * spaceGuid names the co-space (or stack) the note is made for; the callers link the note
     * there themselves (VelviTraNote rows), so the draft only takes it along.
     */
    public NoteCreator(Context context, String noteGuid, String notebookGuid, boolean isLinked, boolean userCreated,
            DraftCallback callbacks, Account2 account, String spaceGuid) {
        super(context, notebookGuid, isLinked, userCreated, callbacks, account, noteGuid, false);
    }

    public NoteCreator(Context context, String noteGuid, String notebookGuid, boolean isLinked, boolean userCreated,
            DraftCallback callbacks, Account2 account, String content, boolean updateExisting) {
        this(context, noteGuid, notebookGuid, isLinked, userCreated, callbacks, account, (String) null);
        this.contentPath3 = content;
        this.isExisting = updateExisting && noteGuid != null && account.getUiHelper().hasNote(noteGuid, isLinked);
        if (isExisting) {
            mode = account.getUiHelper().getNoteUsn(noteGuid, isLinked);
        }
    }

    /** A new note has no stored content to read: the draft starts from the listener's content. */
    @Override
    public void prepareSimpleText() throws IOException {
        dirty2 = contentPath3 != null;
        active = dirty2;
    }

    /** The note's content as the listener gives it, for an editor to show. */
    @Override
    public Uri getContentUri(Context context) throws IOException {
        Uri uri = callbacks != null ? callbacks.getSourceENMLUri() : null;
        if (uri != null) {
            return uri;
        }
        File file = new File(getDraftPath(), "content.enml");
        String text = callbacks != null ? callbacks.getSimpleRichTextContent() : null;
        if (text == null) {
            text = contentPath3;
        }
        if (text != null) {
            FileUtils2.writeStringToFile(file.getPath(), text);
        }
        return Uri.fromFile(file);
    }

    /** Names the app the note comes from (the note's source application), such as a clipper's id. */
    public void setAppId(String appId) {
        note.setSourceApplication(appId);
    }

    /**
     * Adds the caller's app data to the note: a JSON object whose members become app data entries
     * (values as strings). Null or blank adds nothing.
     */
    public void putAllAppData(String appDataJson) throws JSONException {
        if (appDataJson == null || appDataJson.trim().isEmpty()) {
            return;
        }
        JSONObject data = new JSONObject(appDataJson);
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            note.putAppData(key, data.optString(key));
        }
    }
}
