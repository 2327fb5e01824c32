package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.provider.FileHelper;
import com.evernote.publicinterface.NoteEventBuilder;
import com.evernote.publicinterface.ProviderContract.LinkedNotesContract;
import com.evernote.publicinterface.ProviderContract.NoteDirectUris;
import com.evernote.publicinterface.ProviderContract.NoteResourcesTable;
import com.evernote.publicinterface.ProviderContract.ResourcesTable;
import com.evernote.publicinterface.ProviderContract.SnippetsTable;
import com.evernote.publicinterface.content.ContentType;
import com.evernote.util.FileUtils2;

import app.ext.BroadcastKt;
import app.image.Note;
import draft.DraftStatus;
import lock.DraftLockManager;
import logging2.Logger2;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The draft engine that writes a note being edited (DraftNoteEditor) or created (NoteCreator):
 * the draft lives in the note's draft directory (content.enml, unsaved_content.enml while a
 * change is written, note-editable.html for the editor), its resources and tag names in memory;
 * saveDone() stores it as the note (content file, note row, resource rows and files, snippet, tags)
 * and tells the DraftCallback how it went. Callers that only wait for the outcome use the
 * callback types below.
 */
public abstract class DraftSaver {

    public static final Logger2 LOGGER = Logger2.forClass(DraftSaver.class);

    private static final String CONTENT_FILE = "content.enml";

    /** The open drafts by note guid, so that moveDraftDirectory can carry an open draft along. */
    private static final Map<String, DraftSaver> OPEN_DRAFTS = new HashMap<>();

    protected final Context context;
    protected final Account2 account;
    /** The meta info of the note the draft is saved to. */
    protected final MetaInfo note;
    protected final DraftCallback callbacks;
    /** True when the user made the note in the app (a capture, a share, a new note): tracked as a new note. */
    protected final boolean userCreated;
    /** Load the meta info through the notes' draft factory even when the note has a stored one. */
    protected final boolean forceNotesDraftNoteMetaFactory;
    /** The usn of the stored note when the draft was opened. */
    protected int mode;
    /** The content is plain enough to be edited as simple text (held in contentPath3). */
    protected boolean dirty2;
    /** The simple-text form is in use. */
    protected boolean active;
    /** The tag names of the note, as last stored. */
    protected final ArrayList<String> errorMessages = new ArrayList<>();
    /** The resources of the draft, in content order. */
    protected List<DraftResource> resources2 = new ArrayList<>();
    /** The whole ENML while it is edited as simple text, else null. */
    protected String contentPath3;
    /** The draft directory, once known. */
    protected String draftPath;
    /** Set by shutdown(): nothing is written after it. */
    protected volatile boolean exited;
    /** The note is stored already (an edit), as against one that saveDone() creates. */
    protected boolean isExisting;
    /** Turned on once the draft holds changes that a later save must store. */
    protected final AutoSaver autoSaver = new AutoSaver();
    /** Hashes (hex) of stored resources that the draft no longer uses. */
    private final List<String> removedHashes = new ArrayList<>();

    /**
     * @param draftGuid the note's guid, or null for a new one
     */
    protected DraftSaver(Context context, String notebookGuid, boolean isLinked, boolean userCreated,
            DraftCallback callbacks, Account2 account, String draftGuid, boolean forceNotesDraftNoteMetaFactory) {
        this.context = context;
        this.account = account;
        this.callbacks = callbacks;
        this.userCreated = userCreated;
        this.forceNotesDraftNoteMetaFactory = forceNotesDraftNoteMetaFactory;
        this.note = new MetaInfo();
        this.note.setGuid(TextUtils.isEmpty(draftGuid) ? Evernote.randomUuid() : draftGuid);
        this.note.setUserId(account);
        this.note.setNotebook(notebookGuid, isLinked);
    }

    /** Reads the content into the draft (the simple-text form when it qualifies). */
    public abstract void prepareSimpleText() throws IOException;

    /**
     * Marks whether the draft holds changes to store (the autoSaver flag the editors turn on): false
     * makes the next only-if-changed save skip, true makes it write the draft.
     */
    public void setSaveEnabled(boolean enabled) {
        autoSaver.setEnabled(enabled);
    }

    /** Whether the draft is edited as simple text. */
    public boolean isSaveBlocked() {
        return dirty2;
    }

    /** The draft is edited as simple text (plain) or as ENML. */
    public ContentType getContentType() {
        return isSaveBlocked() ? ContentType.PLAIN_TEXT : ContentType.ENML;
    }

    public MetaInfo getDraftNote() {
        return note;
    }

    public Account2 getAccount() {
        return account;
    }

    /** The note's tag names. */
    public ArrayList<String> getResourceGuids() {
        return errorMessages;
    }

    /**
     * The draft's resources; quick gives what the draft holds, otherwise the listener's resources
     * are merged in first (those it names that the draft has not yet).
     */
    public List<DraftResource> getResources(boolean quick) throws IOException {
        if (!quick && callbacks != null) {
            List<DraftResource> given = callbacks.getResources();
            if (given != null) {
                for (DraftResource resource : given) {
                    if (findResource(resource.mResourceHash) == null) {
                        resources2.add(resource);
                    }
                }
            }
        }
        return new ArrayList<>(resources2);
    }

    protected boolean isLinked() {
        return note.isLinked();
    }

    protected FileHelper files() {
        return account.getLinkedNotebookProvider();
    }

    /** The draft directory of the note (made when missing). */
    protected synchronized String getDraftPath() {
        if (draftPath == null) {
            draftPath = new File(files().getNoteFilePath(note.getGuid(), isLinked(), true, true)).getParent();
            synchronized (OPEN_DRAFTS) {
                OPEN_DRAFTS.put(note.getGuid(), this);
            }
        }
        return draftPath;
    }

    /**
     * The content: the simple-text ENML while it is used, else the draft's content.enml, else
     * (unless draftOnly) the stored note's content.
     */
    public Reader openReader(boolean draftOnly) throws IOException {
        if (contentPath3 != null) {
            return new StringReader(contentPath3);
        }
        File draftContent = new File(getDraftPath(), CONTENT_FILE);
        if (draftContent.exists() || draftOnly) {
            return new InputStreamReader(new FileInputStream(draftContent), "UTF-8");
        }
        return new InputStreamReader(files().openNoteContent(note.getGuid(), isLinked()), "UTF-8");
    }

    /** The note's content as openReader(false) gives it (the draft's, else the stored note's). */
    public String getContent() throws IOException {
        try (Reader reader = openReader(false)) {
            return FileUtils2.readText(reader).toString();
        }
    }

    /** The draft directory, where the draft's content.enml is read from when a save takes no other content. */
    public String getDirectory() throws IOException {
        String dir = getDraftPath();
        if (!new File(dir).isDirectory()) {
            throw new IOException("no draft directory: " + dir);
        }
        return dir;
    }

    /** Takes the length and hash of the draft's content.enml into the meta info. */
    protected void initContentPath() throws IOException {
        File content = new File(getDraftPath(), CONTENT_FILE);
        if (content.exists()) {
            note.setContentLength(content.length());
            note.setContentHash(FileUtils2.computeMd5(content, new byte[8192], null, false));
        }
    }

    /** The editable HTML of the draft, for the editor to load. */
    public abstract Uri getContentUri(Context context) throws IOException;

    protected DraftResource findResource(byte[] hash) {
        if (hash == null) {
            return null;
        }
        for (DraftResource resource : resources2) {
            if (Arrays.equals(resource.mResourceHash, hash)) {
                return resource;
            }
        }
        return null;
    }

    /**
     * Adds a resource to the draft (its hash and length read from its uri when missing); a
     * resource of the same hash is there once. changed marks the draft as holding changes.
     */
    protected void addResource(Context context, DraftResource resource, boolean changed) throws IOException {
        if (resource.mResourceHash == null) {
            File data = new File(getDraftPath(), "resource.tmp");
            FileUtils2.copyUriToFile(context, resource.uri, data);
            resource.mResourceHash = FileUtils2.computeMd5(data, new byte[8192], null, false);
            resource.mLength = data.length();
            data.delete();
        }
        if (findResource(resource.mResourceHash) == null) {
            resources2.add(resource);
        }
        removedHashes.remove(resource.getHashHex());
        if (changed) {
            autoSaver.setEnabled(true);
        }
    }

    /**
     * Takes a resource out of the draft and gives back the values that belong to it beyond its
     * data (file name, app data), for a resource that replaces it. A stored resource is deleted
     * when the draft is saved; keepFile leaves its data file, changed marks the draft.
     */
    protected ContentValues removeResource(DraftResource resource, boolean keepFile, boolean changed) {
        ContentValues values = new ContentValues();
        DraftResource held = findResource(resource.mResourceHash);
        if (held != null) {
            resources2.remove(held);
            if (held.mFileName != null) {
                values.put("filename", held.mFileName);
            }
            if (held.mAppData != null) {
                for (String key : held.mAppData.keySet()) {
                    values.put("app_data." + key, held.mAppData.getString(key));
                }
            }
            if (held.mGuid != null) {
                removedHashes.add(held.getHashHex());
            }
            if (!keepFile && held.mGuid == null && held.uri != null && "file".equals(held.uri.getScheme())) {
                new File(held.uri.getPath()).delete();
            }
        }
        if (changed) {
            autoSaver.setEnabled(true);
        }
        return values;
    }

    /** Puts values given back by removeResource on the draft's resource of that hash. */
    protected void updateResourceRecord(byte[] hash, ContentValues values) {
        DraftResource resource = findResource(hash);
        if (resource == null) {
            return;
        }
        for (String key : values.keySet()) {
            if ("filename".equals(key)) {
                resource.mFileName = values.getAsString(key);
            } else if (key.startsWith("app_data.")) {
                if (resource.mAppData == null) {
                    resource.mAppData = new android.os.Bundle();
                }
                resource.mAppData.putString(key.substring("app_data.".length()), values.getAsString(key));
            }
        }
    }

    /**
     * Checks the ENML file before it becomes the content. A file that is missing or empty is
     * not taken: the current content stays (path of content.enml), and backup tells that the
     * draft's own file was kept aside.
     */
    protected ContentFileResult validateAndRepairEnml(String path) {
        File file = new File(path);
        if (file.length() > 0) {
            return new ContentFileResult(path, false);
        }
        LOGGER.warn("validateAndRepairEnml(): empty content " + path);
        return new ContentFileResult(new File(getDraftPath(), CONTENT_FILE).getPath(), true);
    }

    /**
     * The open draft of fromGuid (a note saved under a new guid) moves its draft directory to the
     * note toGuid and goes on as that note's draft.
     */
    protected static void moveDraftDirectory(String fromGuid, String toGuid) {
        DraftSaver saver;
        synchronized (OPEN_DRAFTS) {
            saver = OPEN_DRAFTS.remove(fromGuid);
        }
        if (saver == null) {
            return;
        }
        synchronized (saver) {
            String oldPath = saver.draftPath;
            saver.note.setGuid(toGuid);
            saver.draftPath = null;
            String newPath = saver.getDraftPath();
            if (oldPath != null && new File(oldPath).exists()) {
                FileUtils2.copyDirContents(new File(oldPath), new File(newPath));
                FileUtils2.deletePath(oldPath);
            }
        }
    }

    /** The note's service level as stored (it stays with the note when the account's level changes). */
    protected void syncTierFromServer() {
        Integer level = account.getUiHelper().getHighestServiceLevel(note.getGuid(), isLinked());
        if (level != null) {
            note.setHighestServiceLevel(level);
        }
    }

    /** A note without a stored service level takes the account's. */
    protected void ensureTierLoaded() {
        if (!note.hasHighestServiceLevel()) {
            note.setHighestServiceLevel(account.getAccountInfo().getServiceLevel().getValue());
        }
    }

    /** Ends the draft: nothing is written after this. */
    public void shutdown() {
        exited = true;
        synchronized (OPEN_DRAFTS) {
            if (OPEN_DRAFTS.get(note.getGuid()) == this) {
                OPEN_DRAFTS.remove(note.getGuid());
            }
        }
    }

    /** Runs saveDone() on a thread of its own; a failure reaches the listener through onSaveFinish. */
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    saveDone();
                } catch (Exception e) {
                    LOGGER.error("save failed", e);
                }
            }
        }, "DraftSaver").start();
    }

    /**
     * Stores the draft (saveDone()) and tells callback how it went: inBackground runs the save on a
     * thread of its own, closeWhenDone ends the draft afterwards (shutdown()), onlyIfChanged skips
     * the save when the draft holds no changes. A finished save reaches onComplete; a skipped one
     * onSaveSkipped of an extended callback (else onComplete); a failed one dispatchResult with
     * the error.
     */
    public void saveNote(final boolean inBackground, final boolean closeWhenDone, final SaveCallback callback,
            final boolean onlyIfChanged) {
        Runnable save = new Runnable() {
            @Override
            public void run() {
                try {
                    if (onlyIfChanged && !autoSaver.isEnabled()) {
                        if (callback instanceof SaveCallbackExtended) {
                            ((SaveCallbackExtended) callback).onSaveSkipped();
                        } else if (callback != null) {
                            callback.onComplete();
                        }
                        return;
                    }
                    saveDone();
                    if (callback != null) {
                        callback.onComplete();
                    }
                } catch (Exception e) {
                    LOGGER.error("saveNote failed", e);
                    dispatchResult(callback, new DraftStatus(0, e.toString()));
                } finally {
                    if (closeWhenDone) {
                        shutdown();
                    }
                }
            }
        };
        if (inBackground) {
            new Thread(save, "DraftSaver").start();
        } else {
            save.run();
        }
    }

    /**
     * Stores the draft as the note, under the note's draft lock: the meta info and content from
     * the listener (else the draft's own content), the resources and the tag names, and tells the
     * app (SAVE_NOTE_DONE, note_type 1 new or 2 edit). The listener hears onSaveFinish with the
     * error (null when saved) and the guid written to; the error is also thrown.
     */
    public void saveDone() throws Exception {
        String guid = note.getGuid();
        String error = null;
        boolean conflict = false;
        DraftLockManager.getInstance().lock(guid);
        try {
            if (exited) {
                throw new IOException("draft closed: " + guid);
            }
            if (callbacks != null) {
                callbacks.onSaveStart();
                callbacks.getMetaInfo(note);
            }
            if (isExisting) {
                conflict = isConflict();
                if (conflict) {
                    // The draft goes on as a new note that names the stored one as its conflict.
                    note.setConflictNoteGuid(guid);
                    getDraftPath();
                    moveDraftDirectory(guid, Evernote.randomUuid());
                    isExisting = false;
                }
            }
            File content = takeContent();
            List<DraftResource> resources = getResources(false);
            int noteType = isExisting ? 2 : 1;
            writeNote(content, resources);
            if (callbacks != null) {
                writeTags(callbacks.getTags());
            }
            autoSaver.setEnabled(false);
            files().notifyNoteUpdated(note.getGuid(), isLinked());
            BroadcastKt.sendAppBroadcast(context, new NoteEventBuilder().setGuid(note.getGuid()).setNoteType(noteType).setAccount(account).build());
        } catch (Exception e) {
            error = e.toString();
            throw e;
        } finally {
            DraftLockManager.getInstance().unlock(guid);
            if (callbacks != null) {
                callbacks.onSaveFinish(error, note.getGuid(), conflict);
            }
        }
    }

    /** The content file to store: the listener's ENML file or text, else the draft's content.enml. */
    private File takeContent() throws IOException {
        File draftContent = new File(getDraftPath(), CONTENT_FILE);
        Uri uri = callbacks != null ? callbacks.getSourceENMLUri() : null;
        if (uri != null) {
            File given = "file".equals(uri.getScheme()) ? new File(uri.getPath()) : null;
            if (given == null || !given.equals(draftContent)) {
                // the listener's content replaces what the draft held (copyUriToFile writes no existing file)
                File copy = new File(getDraftPath(), "content.tmp");
                copy.delete();
                if (!FileUtils2.copyUriToFile(context, uri, copy)) {
                    copy.delete();
                    throw new IOException("content not copied: " + uri);
                }
                draftContent.delete();
                if (!copy.renameTo(draftContent)) {
                    throw new IOException("content not moved: " + copy.getPath());
                }
            }
        } else {
            String text = callbacks != null ? callbacks.getSimpleRichTextContent() : null;
            if (text != null) {
                FileUtils2.writeStringToFile(draftContent.getPath(), text);
            } else if (contentPath3 != null) {
                FileUtils2.writeStringToFile(draftContent.getPath(), contentPath3);
            }
        }
        if (!draftContent.exists()) {
            throw new IOException("no content to save for " + note.getGuid());
        }
        return draftContent;
    }

    /**
     * Whether the stored note changed elsewhere since the draft was opened (its usn moved on and
     * its content is not what this draft last stored), and the listener keeps both. A stored note
     * that only came back from the sync of this draft's own save is taken as the new base.
     */
    private boolean isConflict() {
        int storedUsn = account.getUiHelper().getNoteUsn(note.getGuid(), isLinked());
        if (storedUsn <= mode) {
            return false;
        }
        if (Arrays.equals(account.getUiHelper().getContentHash(note.getGuid(), isLinked()), note.getContentHash())) {
            mode = storedUsn;
            return false;
        }
        Note stored = new Note();
        stored.setGuid(note.getGuid());
        stored.setTitle(account.getUiHelper().getNoteTitle(note.getGuid(), isLinked()));
        stored.setUpdateSequenceNum(storedUsn);
        stored.setNotebookGuid(note.getNotebookGuid());
        return callbacks == null || callbacks.onConflictDetection(stored) == 1;
    }

    /** Writes the content and resource files into the note's directory and the rows of the note. */
    private void writeNote(File content, List<DraftResource> resources) throws IOException {
        String guid = note.getGuid();
        boolean linked = isLinked();
        String noteDir = files().getNoteDirPath(guid, linked, true);
        File stored = new File(noteDir, CONTENT_FILE);
        FileUtils2.copyFile(content, stored);
        long length = stored.length();
        byte[] hash = FileUtils2.computeMd5(stored, new byte[8192], null, false);
        if (length == 0 || hash == null) {
            throw new IOException("content not written for " + guid);
        }
        note.setContentLength(length);
        note.setContentHash(hash);

        for (DraftResource resource : resources) {
            if (resource.mGuid == null || !guid.equals(resource.mNoteGuid)) {
                insertResource(noteDir, resource);
            }
        }
        Uri resourcesUri = linked ? NoteResourcesTable.uri : ResourcesTable.uri;
        for (Iterator<String> it = removedHashes.iterator(); it.hasNext(); ) {
            String hex = it.next();
            account.getSyncStatus().delete(resourcesUri, "note_guid=? AND lower(hex(hash))=?", new String[]{guid, hex});
            new File(noteDir, files().getResourceFileName(hex)).delete();
            it.remove();
        }

        long now = System.currentTimeMillis();
        ContentValues cv = new ContentValues();
        cv.put("title", note.getTitle());
        if (note.getNotebookGuid() != null) {
            cv.put(linked ? "linked_notebook_guid" : "notebook_guid", note.getNotebookGuid());
        }
        cv.put("updated", note.getUpdated() > 0 ? note.getUpdated() : now);
        cv.put("dirty", true);
        cv.put("content_length", length);
        cv.put("content_hash", hash);
        if (note.getSource() != null) {
            cv.put("source", note.getSource());
        }
        if (note.getSourceUrl() != null) {
            cv.put("source_url", note.getSourceUrl());
        }
        if (note.hasHighestServiceLevel()) {
            cv.put("highest_service_level", note.getHighestServiceLevel());
        }
        Uri notesUri = linked ? LinkedNotesContract.uri : NoteDirectUris.uri;
        if (isExisting) {
            account.getTimeProvider().update(notesUri, cv, "guid=?", new String[]{guid});
            ContentValues snippet = new ContentValues();
            snippet.putNull("snippet");
            snippet.put("res_count", resources.size());
            account.getTimeProvider().update(SnippetsTable.uri, snippet, "note_guid=?", new String[]{guid});
        } else {
            cv.put("guid", guid);
            cv.put("usn", 0);
            cv.put("created", note.getCreated() > 0 ? note.getCreated() : now);
            cv.put("is_active", true);
            // the content is on the device
            cv.put("cached", true);
            if (note.getConflictNoteGuid() != null) {
                cv.put("conflict_guid", note.getConflictNoteGuid());
            }
            if (account.getTimeProvider().insert(notesUri, cv) == null) {
                throw new IOException("note not inserted: " + guid);
            }
            account.getNotebookUtil().adjustNoteCount(note.getNotebookGuid(), linked, true, 1);
            ContentValues snippet = new ContentValues();
            snippet.put("note_guid", guid);
            snippet.putNull("mime_type");
            snippet.put("usn", 0);
            snippet.put("has_multiple_mime_types", resources.size() > 0);
            snippet.put("res_count", resources.size());
            snippet.putNull("res_guid");
            snippet.put("bit_mask", 0);
            account.getTimeProvider().insert(SnippetsTable.uri, snippet);
            isExisting = true;
            if (userCreated) {
                Tracker.trackEvent("new_note", "new_note", "app");
            }
        }
    }

    /** Copies a resource's data into the note's directory as <hash>.dat and adds its row. */
    private void insertResource(String noteDir, DraftResource resource) throws IOException {
        File data = new File(noteDir, files().getResourceFileName(resource.getHashHex()));
        if (!data.exists() && !FileUtils2.copyUriToFile(context, resource.uri, data)) {
            throw new IOException("resource not copied: " + resource.uri);
        }
        resource.mGuid = Evernote.randomUuid();
        resource.mNoteGuid = note.getGuid();
        resource.mLength = data.length();
        ContentValues cv = new ContentValues();
        cv.put("guid", resource.mGuid);
        cv.put("note_guid", resource.mNoteGuid);
        cv.put("hash", resource.mResourceHash);
        cv.put("mime", resource.mMime);
        cv.put("length", resource.mLength);
        cv.put("width", resource.mWidth);
        cv.put("height", resource.mHeight);
        cv.put("filename", resource.mFileName);
        cv.put("resource_file", data.getPath());
        cv.put("cached", true);
        cv.put("dirty", true);
        cv.put("reco_cached", false);
        cv.put("usn", 0);
        if (isLinked()) {
            cv.put("linked_notebook_guid", note.getNotebookGuid());
        }
        account.getTimeProvider().insert(isLinked() ? NoteResourcesTable.uri : ResourcesTable.uri, cv);
        resource.mbDirty = true;
        resource.mbCached = true;
    }

    /** Hands a change of the tag names to the tag service, which stores the note's tags. */
    private void writeTags(List<String> tags) {
        if (tags == null || tags.equals(errorMessages)) {
            return;
        }
        ArrayList<String> newTags = new ArrayList<>(tags);
        account.getDataProvider().sendUpdateTagsIntent(context, note.getGuid(), new ArrayList<>(errorMessages), newTags,
                isLinked() ? note.getNotebookGuid() : null);
        errorMessages.clear();
        errorMessages.addAll(newTags);
    }

    /** Whether the draft holds changes that a save must store; the editors turn it on and a save turns it off. */
    public static final class AutoSaver {
        private volatile boolean enabled;

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isEnabled() {
            return enabled;
        }
    }

    /** Told once a save (or a save that was not needed) has finished. */
    public interface SaveCallback {
        void onComplete();
    }

    /**
     * Follows a save step by step: the note was saved with a status, the save failed, or an
     * error message came; onDone once nothing more follows.
     */
    public interface SaveListener extends SaveCallback {
        void onNoteSaved(DraftStatus status);

        void onSaveFailed();

        void onError(String message);

        void onDone();
    }

    /**
     * A save callback that hears how the save ended: finished, skipped (nothing to save), aborted
     * (with the status that tells why, or none), and then whether the background sync of the
     * saved note (saveTarget, its guid) finished or was aborted. A plain completion counts as a
     * finished save.
     */
    public abstract static class SaveCallbackExtended implements SaveCallback {
        protected final Context context;
        protected final String saveTarget;

        public SaveCallbackExtended(Context context, String saveTarget) {
            this.context = context;
            this.saveTarget = saveTarget;
        }

        public abstract void onSaveFinished();

        public abstract void onSaveSkipped();

        public abstract void onSaveAborted(DraftStatus returnStatus);

        public abstract void onSyncFinished();

        public abstract void onBgSyncAborted();

        @Override
        public void onComplete() {
            onSaveFinished();
        }
    }

    /**
     * Answers a callback whose save did not run or did not succeed (status: why, or null when no
     * save was made), so that nobody waiting on it is left pending: an extended callback hears
     * onSaveAborted, a listener onSaveFailed then onDone, any other callback onComplete.
     */
    public static void dispatchResult(SaveCallback callback, DraftStatus status) {
        if (callback == null) {
            return;
        }
        if (callback instanceof SaveCallbackExtended) {
            ((SaveCallbackExtended) callback).onSaveAborted(status);
        } else if (callback instanceof SaveListener) {
            ((SaveListener) callback).onSaveFailed();
            ((SaveListener) callback).onDone();
        } else {
            callback.onComplete();
        }
    }

    /** The ENML file to save from after validation, and whether a backup of the broken one was kept. */
    public static final class ContentFileResult {
        public final String path;
        public final boolean backup;

        public ContentFileResult(String path, boolean backup) {
            this.path = path;
            this.backup = backup;
        }
    }
}
