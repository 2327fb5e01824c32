/*
 * Opens an existing note's stored content as an on-disk draft and applies edits to it. The
 * constructors resolve the requested note guid, lock it, and call prepareSimpleText. That method
 * marks the note locked in the database, loads its tags, decides whether the ENML is editable,
 * gathers the referenced resources with their app data and copies content.enml into the draft
 * directory. appendResource, replaceResource, saveComplexRichText and replaceChecklists each take
 * the per-note lock, stream the draft content.enml through an EnmlSnippetParser into
 * unsaved_content.enml, and call commitDraftFiles to validate it and swap it into place.
 * getContentUri renders the draft into an editable HTML file, and the static copyDraftToNewNote
 * duplicates a note, its draft files and its database rows under a new guid as a conflict copy.
 */
package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.collect.UriConverters;
import com.evernote.android.edam.ResourceResolver;
import com.evernote.android.edam.note.repair.NoteRepair;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.NoteGuidResolver;
import com.evernote.client.tracker.Tracker;
import com.evernote.database.type.Resource;
import com.evernote.note.composer.NoteComposerException;
import com.evernote.note.composer.NoteSizeLimitException;
import com.evernote.note.composer.richtext.EditableChecker;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.ProviderQueries;
import com.evernote.provider.ResourceProvider;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.publicinterface.ProviderContract.LinkedNoteMapTable;
import com.evernote.publicinterface.ProviderContract.LinkedNoteTagsTable;
import com.evernote.publicinterface.ProviderContract.LinkedNotebookUri;
import com.evernote.publicinterface.ProviderContract.LinkedNotesContract;
import com.evernote.publicinterface.ProviderContract.LinkedResourceAppDataTable;
import com.evernote.publicinterface.ProviderContract.NoteDirectUris;
import com.evernote.publicinterface.ProviderContract.NoteMapTable;
import com.evernote.publicinterface.ProviderContract.NoteResourcesTable;
import com.evernote.publicinterface.ProviderContract.NoteTagsTable;
import com.evernote.publicinterface.ProviderContract.ResourceAppDataTable;
import com.evernote.publicinterface.ProviderContract.ResourcesTable;
import com.evernote.publicinterface.ProviderContract.SnippetsTable;
import com.evernote.ui.helper.CursorHelper;
import com.evernote.ui.helper.DraftResourceQueries;
import com.evernote.util.CrashReporter;
import com.evernote.util.DisplayUtil;
import com.evernote.util.FileUtils2;
import com.evernote.util.FileUtils2;
import com.obnevio.R;
import com.obnevio.utils.AttachmentTypes;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParserException;

import app.ext.BroadcastKt;
import broadcast.ContentClass;
import query.Converter;
import html.Dimensions;
import enml.EditableHtmlContext;
import enml.EditableHtmlSerializer;
import enml.EnmlSnippetParser;
import enml.HtmlContext;
import enml.HtmlOptions;
import enml.HtmlSerializer;
import errors.NoteNotFoundException;
import errors.NoteUnavailableException;
import notestate.NoteFlags;
import logging2.Logger2;
import app.note.model2.DataKind;
import lock.DraftLockManager;
import notemeta.NoteMetaFactory;

/**
 * Extension of DraftSaver that is used to edit existing notes.
 */
public class DraftNoteEditor extends DraftSaver {

    protected static final Logger2 LOG8 = Logger2.forTag(DraftNoteEditor.class.getSimpleName());
    /**
     * Both projections select only the name column; the plain-note tag query uses NAME_PROJECTION
     * and the two linked-note tag queries use TAG_PROJECTION.
     */
    private static final String[] NAME_PROJECTION = new String[] { "name" };
    private static final String[] TAG_PROJECTION = new String[] { "name" };
    /**
     * Set from the EditableChecker parse result in prepareSimpleText when saving is not blocked,
     * cleared when it is, and also settable from outside through setSource.
     */
    private String source;
    /**
     * Paired with source; holds -1 when the content was classed as a web clip or the web editor is
     * forced for testing.
     */
    private Integer sourceType;
    /**
     * Filled lazily by getThumbnailSize and then reused for every HTML render of this editor.
     */
    private Dimensions thumbnailSize;
    /**
     * Every resource of the note whose hash appears in the ENML, with its app data; used by the
     * HTML resource resolver, by validateResourceSize, and for size totals in edit mode 1.
     */
    private List<DraftResource> resources3;
    /**
     * Only ever set to true, and only for linked notes whose notebook row carries the account's
     * business id; it selects the business form of the tag query.
     */
    private boolean isBusiness;
    /**
     * Assigned once in the constructor before prepareSimpleText runs; the value 1 skips the
     * editability check and makes isSaveBlocked return dirty2 directly.
     */
    private final int editMode;
    /**
     * When positive, prepareSimpleText refuses a note whose refreshed usn is lower than this; the
     * constructors that take no minUsn pass -1, which turns the check off.
     */
    private int minUsn;
    /**
     * Passed to NoteMetaFactory.markNoteLocked when prepareSimpleText marks the note locked.
     */
    private boolean forceSync;


    /**
     * Edits with edit state 0 and minUsn -1, so no usn check is made.
     */
    public DraftNoteEditor(Context context, String noteGuid, String notebookGuid, boolean isLinkedNotebook,
            DraftCallback callbacks, Account2 account) throws Exception {
        this(context, noteGuid, notebookGuid, isLinkedNotebook, callbacks, account, -1);
    }

    /**
     * Edits with edit state 0 and rejects the note if its local usn is below minUsn.
     */
    public DraftNoteEditor(Context context, String noteGuid, String notebookGuid, boolean isLinkedNotebook,
            DraftCallback callbacks, Account2 account, int minUsn) throws Exception {
        this(context, noteGuid, notebookGuid, isLinkedNotebook, 0, callbacks, account, minUsn);
    }

    /**
     * Edits with the given edit state and minUsn -1.
     */
    public DraftNoteEditor(Context context, String noteGuid, String notebookGuid, boolean isLinkedNotebook,
            int editState, DraftCallback callbacks, Account2 account) throws Exception {
        this(context, noteGuid, notebookGuid, isLinkedNotebook, editState, callbacks, account, -1);
    }

    /**
     * Passes forceSync false, no draft guid and false for forceNotesDraftNoteMetaFactory to the
     * full constructor.
     */
    private DraftNoteEditor(Context context, String noteGuid, String notebookGuid, boolean isLinkedNotebook,
            int editState, DraftCallback callbacks, Account2 account, int minUsn) throws Exception
    {
        this(context, noteGuid, notebookGuid, isLinkedNotebook, editState, callbacks, account, minUsn, false, null,
                false);
    }

    /**
     * Resolves noteGuid to the guid actually stored, locks the requested and resolved guids,
     * verifies the mapping did not move, then loads the note through prepareSimpleText. Any
     * failure shuts the editor down and rethrows; the locks are released in either case, and
     * ensureTierLoaded and isExisting are reached only on success.
     */
    public DraftNoteEditor(Context context, String noteGuid, String notebookGuid, boolean isLinkedNotebook,
            int editState, DraftCallback callbacks, Account2 account, int minUsn,
            boolean forceSync, String draftGuid, boolean forceNotesDraftNoteMetaFactory) throws Exception {
        // The base constructor runs first and provides this.account and this.note, which the guid
        // resolution and metadata setup below rely on.
        super(context, notebookGuid, isLinkedNotebook, false, callbacks, account, draftGuid,
                forceNotesDraftNoteMetaFactory);
        this.resources3 = null;
        this.source = null;
        this.sourceType = null;
        this.minUsn = minUsn;

        // Starts as the requested guid so it still holds a value if resolution throws before it is
        // reassigned.
        String resolvedNoteGuid = noteGuid;
        boolean guidChanged = false;
        // Guards the finally block so that unlock is only called after the lock calls have
        // returned.
        boolean locksAcquired = false;
        try {
            NoteGuidResolver.GuidMapping resolution;
            try {
                // Resolution may map the requested guid to a different local guid; getDepth is
                // only logged.
                resolution = NoteGuidResolver.resolveNoteMappingForAccount(this.account, noteGuid, isLinkedNotebook);
            } catch (NoteGuidResolver.ResolutionException e) {
                // A NOT_FOUND failure becomes NoteNotFoundException so callers can tell a missing
                // note apart; every other resolution failure is rethrown unchanged.
                if (e.getFailure() == NoteGuidResolver.ResolutionFailure.NOT_FOUND) {
                    throw new NoteNotFoundException("Local note not found: " + noteGuid);
                }
                throw e;
            }
            resolvedNoteGuid = resolution.getResolvedGuid();
            // True when resolution moved the guid, for example a request for guid "a" that
            // resolves to "b"; both guids are then locked and unlocked.
            guidChanged = !resolvedNoteGuid.equals(noteGuid);

            LOG8.info("DraftEditNote GUID original=" + noteGuid + " actual=" + resolvedNoteGuid
                    + " reason=" + resolution.getDepth(), null);

            // Lock both the requested and the resolved guid if they differ
            if (guidChanged) {
                // The requested guid is locked before the resolved one, and the finally block
                // unlocks them in the reverse order.
                DraftLockManager lockManager = DraftLockManager.getInstance();
                lockManager.lock(noteGuid);
                lockManager.lock(resolvedNoteGuid);
            } else {
                DraftLockManager.getInstance().lock(noteGuid);
            }
            locksAcquired = true;

            // The guid mapping must not have changed while the locks were taken
            if (!resolution.isSameMapping(NoteGuidResolver.resolveNoteMappingForAccount(this.account, noteGuid, isLinkedNotebook))) {
                // Resolving a second time after the locks are held catches a mapping that changed
                // between the first resolution and lock acquisition; opening the draft then fails
                // instead of editing the wrong note.
                throw new IllegalStateException("Note GUID mapping changed while opening draft: " + noteGuid);
            }

            // From here on every query and draft path uses note.getGuid(), which is now the
            // resolved guid rather than the requested one.
            MetaInfo metaInfo = this.note;
            metaInfo.setGuid(resolvedNoteGuid);
            metaInfo.setUserId(account);
            // editMode and forceSync are read by prepareSimpleText, so they must be assigned
            // before the call below.
            this.editMode = editState;
            this.forceSync = forceSync;
            prepareSimpleText();
            this.note.setNotebook(notebookGuid, isLinkedNotebook);
            syncTierFromServer();
        } catch (Exception e) {
            // The draft is shut down before rethrowing, so a caller that catches this exception is
            // not left holding a half-initialised editor.
            LOG8.error("DraftEditNote GUID resolution/init failed original=" + noteGuid, e);
            shutdown();
            throw e;
        } finally {
            // Release the locks taken above, also when initialisation failed
            if (locksAcquired) {
                // The resolved guid was locked only when it differed, so it is unlocked only in
                // that case, before the requested guid.
                if (guidChanged) {
                    DraftLockManager.getInstance().unlock(resolvedNoteGuid);
                    LOG8.debug("DraftNewE()::unlocked++" + resolvedNoteGuid, null);
                }
                DraftLockManager.getInstance().unlock(noteGuid);
                LOG8.debug("DraftNewE()::unlocked++" + noteGuid, null);
            }
        }
        // Runs after the locks are released and only when initialisation succeeded, since a
        // failure rethrows above.
        ensureTierLoaded();
        // Tells the base class that this draft edits a note that already exists.
        isExisting = true;
    }



    /**
     * Prepares the draft for editing. It marks the note locked and reads its usn, loads tag names,
     * decides whether the content is editable, collects the referenced resources and their app
     * data, and makes sure a draft content.enml exists. It finally either rebuilds the content
     * path or caches the whole ENML in contentPath3, depending on isSaveBlocked.
     */
    @Override
    public void prepareSimpleText() throws IOException {
        String notebookGuid = note.getNotebookGuid();
        try {
            // The notebook guid is locked only while the note is marked locked in the database and
            // its attributes are re-read.
            DraftLockManager.getInstance().lock(notebookGuid);

            // mark the note locked in the database
            NoteMetaFactory.markNoteLocked(account, note.getGuid(), isLinked(), forceSync, note, true);

            // Re-read note attributes now that it has been locked in the database, so we have the updated last usn
            note.refresh();

            // The refreshed usn is kept in mode; for example with minUsn 120 and a local usn of
            // 118 the note is rejected as not yet up to date.
            mode = note.getUsn();
            if (minUsn > 0 && mode < minUsn) {
                throw new NoteUnavailableException(Evernote.getAppContext().getString(R.string.note_latest_unavailable));
            }

        } finally {
            // An unlock failure is swallowed so that it cannot replace an exception thrown from
            // the try block.
            try {
                DraftLockManager.getInstance().unlock(notebookGuid);
            } catch (Exception ex) {
                // NOP
            }
        }

        LOG8.info("mUSN=" + mode + " mGuid=" + note.getGuid(), null);

        // Check if it's a business note
        Cursor cursor = null;
        // Only linked notes are checked; the query filters the linked notebook row on the
        // account's business id.
        if (isLinked()) {
            try {
                cursor = account.getNotesProvider().query(
                        LinkedNotebookUri.forNotebook(note.getNotebookGuid()),
                        new String[] { "business_id" },
                        "business_id=?",
                        new String[] { String.valueOf(account.getAccountInfo().getBusinessId()) }, null);
                // Any matching row marks the note as a business note for the tag lookup below.
                if (cursor != null && cursor.moveToFirst()) {
                    isBusiness = true;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Cleared so that the tag block's finally does not close the same cursor twice.
            cursor = null;
        }

        // retrieve the tags
        try {
            // Business notes filter tags by the business id, linked notes by their notebook guid,
            // and personal notes use the direct note tag URI with no filter.
            if (isBusiness) {
                cursor = account.getNotesProvider().query(
                        Uri.withAppendedPath(LinkedNotesContract.uri, note.getGuid() + "/tags"),
                        TAG_PROJECTION,
                        "linked_notebook_guid=? AND id_type=?",
                        new String[] { String.valueOf(account.getAccountInfo().getBusinessId()), String.valueOf(1) },
                        null);
            } else if (isLinked()) {
                cursor = account.getNotesProvider().query(
                        Uri.withAppendedPath(LinkedNotesContract.uri, note.getGuid() + "/tags"),
                        TAG_PROJECTION,
                        "linked_notebook_guid=?",
                        new String[]{note.getNotebookGuid()}, null);
            } else {
                cursor = account.getNotesProvider().query(
                        Uri.withAppendedPath(NoteDirectUris.uri, note.getGuid() + "/tags"),
                        NAME_PROJECTION,
                        null, null, null);
            }
            // Each tag name is appended to errorMessages in cursor order; an empty cursor adds
            // nothing.
            if (cursor != null && cursor.moveToFirst()) {
                while (!cursor.isAfterLast()) {
                    errorMessages.add(cursor.getString(0));
                    cursor.moveToNext();
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }


        // One reader variable serves several passes over the draft content; the outer finally
        // closes whichever reader is still open.
        Reader in = null;

        try {
            EnmlSnippetParser parser = new EnmlSnippetParser();
            // Edit mode 1 skips the editability check, sets dirty2 false and active true, and
            // leaves source and sourceType null.
            if (editMode == 1) {
                this.dirty2 = false;
                active = true;
            } else {
                in = openReader(false);
                EnmlSnippetParser.ParseResult result = new EnmlSnippetParser.ParseResult();
                // Web clips and the forced web editor test setting are marked not editable with
                // sourceType -1 and a fixed source text; offline mode and the default case both
                // ask EditableChecker, which also fills the result.
                if ("web.clip".equals(note.getSource())) {
                    this.dirty2 = false;
                    result.sourceType = -1;
                    result.source = "web.clip source";
                } else if (Evernote.isOfflineMode()) {
                    this.dirty2 = EditableChecker.isEditable(in, result);
                } else if (AppPrefs.TestPrefs.forceUseWebEditor.getValue()) {
                    this.dirty2 = false;
                    result.sourceType = -1;
                    result.source = "automation_testing";
                } else {
                    this.dirty2 = EditableChecker.isEditable(in, result);
                }

                // The parse result is kept only when saving is not blocked; otherwise the source
                // fields are cleared and active is set.
                if (!isSaveBlocked()) {
                    active = false;
                    this.source = result.source;
                    this.sourceType = result.sourceType;
                } else {
                    active = true;
                    this.source = null;
                    this.sourceType = null;
                }
                // Closed and nulled because the reader is consumed; a fresh reader is opened for
                // the resource scan, and the finally block skips a reader already closed here.
                try { in.close(); in = null; } catch (Exception ignored) {}
            }

            in = openReader(false);
            List<String> resHashList;
            // Mind-mapping content uses the extended parser; both parsers return the resource
            // hashes referenced by the ENML.
            if (ContentClass.isMindMappingClass(note.getContentClass())){
                resHashList = parser.parseExtended(in);
                LOG8.debug("mindmap resHashList "+ resHashList.toString(), null);
            } else {
                resHashList = parser.parse(in);
            }
            // The second reader is also consumed, so it is closed before the resource queries.
            try { in.close(); in = null; } catch (Exception ignored) {}

            // Looks up this note's resources by the hashes just parsed and wraps each row as a
            // DraftResource carrying the linked flag.
            resources3 = DraftResourceQueries.queryDraftResourcesByHashes(account, note.getGuid(), isLinked(),
                    resHashList,
                    new Converter() {
                        @Override
                        @Nullable
                        public Object convert(@NonNull Cursor cursor) {
                            return new DraftResource(cursor, DraftNoteEditor.this.isLinked());
                        }
                    });

            // Keyed by hex hash, so two resources with the same hash leave only the last one; the
            // map is filled only while saving is blocked.
            Map<String, DraftResource> deDuped = new HashMap<>();
            for (DraftResource resource : resources3) {
                // While saving is blocked, each resource gets a provider URI built from the user
                // id, linked flag, note guid and hash before it is stored in the map.
                if (isSaveBlocked()) {
                    String hashHex = resource.getHashHex();
                    resource.setUri(ProviderContract.ResourceUriBuilder.build(account.getUserId(),
                            isLinked(), note.getGuid(), hashHex));
                    deDuped.put(hashHex, resource);
                }
                // Resource app data is stored as key/value rows; linked resources are further
                // filtered by the note's notebook guid.
                Cursor attrCursor = null;
                try {
                    if (isLinked()) {
                        attrCursor = account.getNotesProvider().query(
                                LinkedResourceAppDataTable.uri,
                                new String[]{"key", "value"},
                                "guid=? AND linked_notebook_guid=?",
                                new String[]{resource.mGuid, note.getNotebookGuid()},
                                null);
                    } else {
                        attrCursor = account.getNotesProvider().query(
                                ResourceAppDataTable.uri,
                                new String[]{"key", "value"},
                                "guid=?",
                                new String[]{resource.mGuid},
                                null);
                    }

                    // Every key/value row is copied into one Bundle; when there are no rows,
                    // mAppData is not assigned.
                    if (attrCursor != null && attrCursor.moveToFirst()) {
                        Bundle appDataBundle = new Bundle();
                        while (!attrCursor.isAfterLast()) {
                            appDataBundle.putString(attrCursor.getString(0), attrCursor.getString(1));
                            attrCursor.moveToNext();
                        }

                        resource.mAppData = appDataBundle;
                    }

                } finally {
                    if (attrCursor != null) {
                        attrCursor.close();
                    }
                }
            }


            // And now reorder
            resources2 = new ArrayList<>();
            // resources2 is rebuilt in ENML order only while saving is blocked, and stays empty
            // otherwise.
            if (isSaveBlocked() && !deDuped.isEmpty() && !resHashList.isEmpty()) {
                for (String s : resHashList) {
                    // Hashes with no matching resource are skipped, and a hash repeated in the
                    // ENML adds the same resource again; for example hashes A, B, A with resources
                    // for A and B give A, B, A.
                    DraftResource value = deDuped.get(s);
                    if (value != null) {
                        resources2.add(value);
                    }
                }
            }

            // The draft directory holds content.enml, unsaved_content.enml, the .prev backup and
            // note-editable.html.
            String draftDir = getDraftPath();
            File draftNote = new File(draftDir, "content.enml");
            // An existing draft copy is dropped when the note has no cache and is not
            // draft-locked. draftPath is cleared so getDraftPath is asked for the path again. Any
            // error is logged and the old draft is kept.
            if (draftNote.exists()) {
                try {
                    boolean hasNoteCache = account.getUiHelper().hasNoteCache(note.getGuid(), isLinked());
                    boolean locked = DraftLockManager.getInstance().isLocked(note.getGuid());
                    // Drop a draft copy that is neither cached nor locked
                    if (!hasNoteCache && !locked) {
                        FileUtils2.deletePath(draftDir);
                        draftPath = null;
                        draftNote = new File(getDraftPath(), "content.enml");
                    }
                } catch (Throwable e) {
                    LOG8.error(e, null);
                }
            }

            // When no draft copy exists, either because none was made or because it was just
            // dropped, the stored note content is copied into the draft as the starting point.
            if (!draftNote.exists()) {
                FileUtils2.copyStreamToFile(account.getLinkedNotebookProvider().openNoteContent(note.getGuid(), isLinked()),
                        new File(getDraftPath() + "/content.enml"));
            }
            // When saving is not blocked, the cached ENML and the ordered resource list are
            // discarded and initContentPath rebuilds the content state; otherwise the whole draft
            // ENML is read into contentPath3.
            if (!isSaveBlocked()) {
                this.contentPath3 = null;
                this.resources2.clear();
                initContentPath();
            } else {
                in = openReader(false);
                // The draft is read in 2048-character chunks until read returns -1; a zero-length
                // read appends nothing.
                char[] buf = new char[2048];
                int numRead;
                StringBuilder temp = new StringBuilder("");
                while ((numRead = in.read(buf)) >= 0) {
                    if (numRead > 0) {
                        temp.append(buf, 0, numRead);
                    }
                }
                // contentPath3 holds the full ENML text; replaceResource later swaps quoted
                // resource hashes inside it.
                this.contentPath3 = temp.toString();
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {}
            }
        }
    }


    /**
     * In edit mode 1 the answer is dirty2, which prepareSimpleText sets false and getContentUri
     * clears; every other mode defers to the base class.
     */
    @Override
    public boolean isSaveBlocked() {
        if (editMode == 1) {
            return dirty2;
        }
        return super.isSaveBlocked();
    }

    /**
     * Appends a reference to one resource at the end of the draft ENML and registers the resource.
     * The note lock is held throughout, and the method returns without changes when the draft has
     * already exited; the finally block still releases the lock. The committed content.enml is the
     * input and unsaved_content.enml the output, which commitDraftFiles then swaps in.
     */
    public void appendResource(Context context, DraftResource resource) throws Exception {

        String noteGuid = note.getGuid();
        Reader in = null;
        Writer out = null;
        try {
            LOG8.debug("appendResource::CRT::abt to get lock", null);
            DraftLockManager.getInstance().lock(noteGuid);
            LOG8.debug("appendResource::CRT::got lock", null);
            if (exited) {
                return;
            }
            in = new BufferedReader(openReader(true), 1024);
            out = new BufferedWriter(openUnsavedWriter(), 1024);
            EnmlSnippetParser parser = new EnmlSnippetParser();
            // A resource without a hash gets one computed from its URI before the ENML reference
            // is written, since the reference is built from the hash.
            if (resource.mResourceHash == null) {
                resource.mResourceHash = FileUtils2.readUriBytes(noteGuid, context, resource.uri);
            }
            // An empty MIME type is derived from the resource URI so the ENML reference carries a
            // type.
            if (TextUtils.isEmpty(resource.mMime)) {
                resource.mMime = FileUtils2.getMimeType(resource.uri, context);
            }
            // The parser copies the existing ENML from in to out and appends a reference built
            // from the resource's hash and MIME type.
            parser.appendResourceToEnml(in, out, new EnmlSnippetParser.ResourceRef(resource.mResourceHash, resource.mMime));
            // The writer is flushed and closed, and nulled so the finally block skips it, before
            // the files are committed, because commitDraftFiles copies the unsaved file.
            out.flush();
            out.close();
            out = null;
            in.close();
            in = null;
            // The resource is added to the draft only after its ENML reference has been written.
            addResource(context, resource, true);
            // Validates the unsaved ENML and moves it over content.enml.
            commitDraftFiles();

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    // NOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    // NOP
                }
            }
            // Always release the lock, also after an exception
            DraftLockManager.getInstance().unlock(noteGuid);
            LOG8.debug("appendResource::CRT::released lock", null);
        }
    }

    /*
     * Handles replacing resources when they change. We need to edit the ENML
     * and update resources in our list.
     */
    public String replaceResource(Context context, DraftResource oldres, DraftResource newres, AccountInfo2 accountInfo) throws Exception {

        // Replaces oldres with newres in the draft ENML, in the resource records and in the cached
        // lists, and returns the provider URI string of the new resource. It returns null when the
        // draft has exited. When both files have the same hash, nothing is rewritten and only the
        // URI is built.
        String noteGuid = note.getGuid();

        String updatedResourceUri;
        Reader in = null;
        Writer out = null;
        try {
            LOG8.debug("replaceResource::CRT::abt to get lock", null);
            DraftLockManager.getInstance().lock(noteGuid);
            LOG8.debug("replaceResource::CRT::got lock", null);
            if (exited) {
                return null;
            }

            // Check size
            LOG8.debug("checking valid upload size...", null);
            // The size check runs before any file rewriting, so a replacement that is
            // too large leaves the draft untouched.
            if (oldres.mResourceHash == null) {
                // The old hash is needed before validateResourceSize, which finds the old
                // resource's size in resources3 by this hash.
                oldres.mResourceHash = FileUtils2.readUriBytes(noteGuid, context, oldres.uri);
            }
            // Throws IOException or a size-limit exception before any file has been touched.
            validateResourceSize(oldres, newres, accountInfo);
            LOG8.debug("okay, valid size, continuing to try to swap resources", null);

            // The new hash decides below whether anything changed and is written into the ENML.
            if (newres.mResourceHash == null) {
                newres.mResourceHash = FileUtils2.readUriBytes(noteGuid, context, newres.uri);
            }

            // If the resources have not changed, then the note has not changed
            if (!Arrays.equals(oldres.mResourceHash, newres.mResourceHash)) {
                in = new BufferedReader(openReader(true), 1024);
                out = new BufferedWriter(openUnsavedWriter(), 1024);
                final EnmlSnippetParser parser = new EnmlSnippetParser();
                // The old hash as hex text is what the parser and contentPath3 use to find
                // references to the old resource.
                final String oldVersion = com.clj.fastble.utils.EvernoteUtils.bytesToHex(oldres.mResourceHash);
                if (TextUtils.isEmpty(newres.mMime)) {
                    newres.mMime = FileUtils2.getMimeType(newres.uri, context);
                }

                final EnmlSnippetParser.ResourceRef resourceInfo =
                        new EnmlSnippetParser.ResourceRef(newres.mResourceHash, newres.mMime);

                // Copies the committed ENML into the unsaved file with references to the old hash
                // pointing at the new hash and MIME type.
                parser.replaceResourceInEnml(in, out, oldVersion, resourceInfo);
                out.flush();
                out.close();
                out = null;
                in.close();
                in = null;

                // removeResource returns the values of the record it removed; when these are not
                // empty they are passed to updateResourceRecord under the new hash after newres is
                // added.
                ContentValues deletedValues = removeResource(oldres, true, true);
                addResource(context, newres, true);
                if (deletedValues.size() > 0) {
                    updateResourceRecord(newres.mResourceHash, deletedValues);
                }

                // Every entry in resources3 holding the old hash now holds the new one, so later
                // size checks and HTML rendering match the rewritten ENML.
                final Iterator<DraftResource> iterator = resources3.iterator();
                while (iterator.hasNext()) {
                    final Resource resource = iterator.next();
                    if (Arrays.equals(resource.mResourceHash, oldres.mResourceHash)) {
                        resource.mResourceHash = newres.mResourceHash;
                    }
                }
                // contentPath3 is only set while saving is blocked; quoted occurrences of the old
                // hex hash become the new one, for example "ab12" in quotes becomes "cd34" in
                // quotes.
                if (contentPath3 != null) {
                    final String newVersion = com.clj.fastble.utils.EvernoteUtils.bytesToHex(newres.mResourceHash);
                    contentPath3 = contentPath3.replaceAll("\"" + oldVersion + "\"",
                            "\"" + newVersion + "\"");
                }

                commitDraftFiles();
            }

            // Built whether or not the hashes differed, as the linked or direct notes URI followed
            // by the note guid, "/resources/" and the new hex hash.
            updatedResourceUri = (isLinked() ?
                            LinkedNotesContract.uri : NoteDirectUris.uri)
                    + "/" + noteGuid + "/resources/" + newres.getHashHex();

        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    // NOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    // NOP
                }
            }
            // Always release the lock, also after an exception
            DraftLockManager.getInstance().unlock(noteGuid);
            LOG8.debug("replaceResource::CRT::released lock", null);
        }

        return updatedResourceUri;
    }

    /**
     * Writes textList into the draft ENML at the given index through the parser, commits the
     * files, rebuilds the content path and returns the file URI of a fresh editable HTML
     * rendering. It returns null when the draft has exited. Any failure is logged and rethrown,
     * and the note lock is always released.
     */
    public Uri saveComplexRichText(Context context, String[] textList, int index) throws Exception {
        LOG8.debug("saveComplexRichText()::index=" + index + "::mbIsExited=" + exited, null);
        String noteGuid = note.getGuid();
        Reader in = null;
        Writer out = null;
        try {
            LOG8.debug("saveComplexRichText::CRT::abt to get lock", null);
            DraftLockManager.getInstance().lock(noteGuid);
            LOG8.debug("saveComplexRichText::CRT::got lock", null);
            if (exited) {
                return null;
            }
            try {
                in = new BufferedReader(openReader(true), 1024);
                out = new BufferedWriter(openUnsavedWriter(), 1024);

                final EnmlSnippetParser parser = new EnmlSnippetParser();
                parser.saveComplexRichText(index, textList, out, in);
                out.flush();
                // Both streams are closed, and nulled for the finally block, before committing,
                // because commitDraftFiles copies the unsaved file.
                in.close();
                in = null;
                out.close();
                out = null;

                commitDraftFiles();
                // The content path is rebuilt from the committed ENML before it is rendered.
                initContentPath();

                // getContentUri calls writeHtmlNote, which locks the same note guid again while
                // this method already holds it.
                Uri uploadAttachmentsUri = getContentUri(context);
                return uploadAttachmentsUri;
            } catch (Throwable ioex) {
                LOG8.error(ioex.toString() + " ", ioex);
                throw ioex;
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    // NOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    // NOP
                }
            }
            // Always release the lock, also after an exception
            DraftLockManager.getInstance().unlock(noteGuid);
            LOG8.debug("saveComplexRichText::CRT::released lock", null);
        }
    }

    /**
     * Replaces the checkbox state in the ENML with the new state.
     */
    public void replaceChecklists(Map<Integer, Boolean> enmlRefMap) throws Exception {
        // Streams the draft ENML through parser.replaceChecklists with the given map and commits
        // the result; unlike saveComplexRichText it does not rebuild the content path or render
        // HTML. It returns without changes when the draft has exited.
        String noteGuid = note.getGuid();
        Reader in = null;
        Writer out = null;
        try {
            LOG8.debug("replaceChecklists::CRT::abt to get lock", null);
            DraftLockManager.getInstance().lock(noteGuid);
            LOG8.debug("replaceChecklists::CRT::got lock", null);

            if (exited) {
                return;
            }
            try {
                in = new BufferedReader(openReader(true), 1024);
                out = new BufferedWriter(openUnsavedWriter(), 1024);

                final EnmlSnippetParser parser = new EnmlSnippetParser();
                parser.replaceChecklists(enmlRefMap, out, in);
                out.flush();
                in.close();
                in = null;
                out.close();
                out = null;

                commitDraftFiles();
            } catch (Throwable ioex) {
                LOG8.error(ioex.toString() + " ", ioex);
                throw ioex;
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ex) {
                    // NOP
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ex) {
                    // NOP
                }
            }
            // Always release the lock, also after an exception
            DraftLockManager.getInstance().unlock(noteGuid);
            LOG8.debug("replaceChecklists::CRT::released lock", null);
        }

    }

    /**
     * Totals the note content length and the lengths of the draft resources, and returns -1 when
     * the note has no guid. Edit mode 1 sums resources3; other modes sum resources2, in which a
     * resource referenced twice counts twice. For example content 2000 plus resources of 500 and
     * 1500 gives 4000.
     */
    public long getTotalResourceSize() throws Exception {
        LOG8.debug("getTotalResourceSizeInDraft", null);
        long length = -1;
        String noteGuid = note.getGuid();
        try {
            LOG8.debug("saveComplexRichText::CRT::abt to get lock", null);
            DraftLockManager.getInstance().lock(noteGuid);
            LOG8.debug("saveComplexRichText::CRT::got lock", null);
            // The lock is taken before this check, and the finally block releases it even for the
            // early return.
            if (TextUtils.isEmpty(noteGuid)) {
                return length;
            }
            // Get the size of the content as well
            length = note.getContentLength();
            if (editMode == 1) {
                for (DraftResource resource : resources3) {
                    length += resource.mLength;
                }
            } else {
                for (DraftResource resource : resources2) {
                    length += resource.mLength;
                }
            }
        } finally {
            DraftLockManager.getInstance().unlock(noteGuid);
        }
        return length;
    }

    /**
     * Overrides the value prepareSimpleText derived from the parse result.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public String getSource() {
        return source;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    /**
     * Renders the draft into note-editable.html in the draft directory and returns a file URI for
     * it. When saving is blocked, the flags, cached ENML and ordered resource list are first reset
     * and the content path is rebuilt.
     */
    @Override
    public synchronized Uri getContentUri(Context context) throws IOException {
        if (isSaveBlocked()) {
            dirty2 = false;
            active = false;
            contentPath3 = null;
            resources2.clear();
            initContentPath();
        }

        // Resources are resolved against resources3 and thumbnails sized by getThumbnailSize.
        final HtmlContext htmlContext = new EditableHtmlContext(true, getThumbnailSize(),
                new ResourceResolver(context, resources3, isLinked(), account));


        // The same placeholder text is passed for both serializer arguments.
        final String default_txt = context.getString(R.string.insert_text_html_editor);
        final EditableHtmlSerializer htmlSerializer = new EditableHtmlSerializer(default_txt, default_txt);
        htmlSerializer.options = new HtmlOptions();

        FileWriter out = null;
        File noteFile = new File(getDraftPath(), "note-editable.html");
        try {
            out = new FileWriter(noteFile);
            // The file starts with the raw editable stylesheet text, followed by the serialized
            // note body and the closing body and html tags.
            out.write(FileUtils2.readRawResourceText(context, R.raw.note_style_editable).toString());
            writeHtmlNote(out, htmlContext, htmlSerializer);
            out.write("</body></html>");
        } finally {
            // The writer is closed even when rendering fails, so a failure can leave a partly
            // written HTML file behind.
            if (out != null) {
                out.close();
            }
        }
        return Uri.fromFile(noteFile);
    }

    /**
     * Serializes the committed draft ENML to out while holding the note lock; an
     * XmlPullParserException is logged and rethrown as IOException so callers handle one exception
     * type.
     */
    private void writeHtmlNote(Writer out, HtmlContext htmlContext,
            HtmlSerializer htmlSerializer) throws IOException {
        String noteGuid = note.getGuid();
        Reader in = null;
        try {
            DraftLockManager.getInstance().lock(noteGuid);
            in = openReader(true);
            htmlSerializer.serialize(htmlContext, out, in);
        } catch (XmlPullParserException e) {
            LOG8.error("writeHtmlNote()::error", e);
            throw new IOException(e);
        } finally {
            if (in != null) {
                try { in.close(); } catch (Exception e) { }
            }
            DraftLockManager.getInstance().unlock(noteGuid);
        }
    }

    /**
     * Each call truncates unsaved_content.enml; callers wrap the returned writer in another
     * BufferedWriter.
     */
    private Writer openUnsavedWriter() throws IOException {
        String unsavedEnmlPath = getDraftPath() + "/unsaved_content.enml";
        File file = new File(unsavedEnmlPath);
        return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file)), 8192);
    }

    /**
     * Computed once from the default display and then cached; for example a 1080 by 2280 pixel
     * screen at density 3.0 gives 1080 / 3 - 10 = 350, so thumbnails are 350 by 350.
     */
    private Dimensions getThumbnailSize() {
        if (thumbnailSize == null) {
            Display defaultDisplay = DisplayUtil.getWindowManager(context).getDefaultDisplay();
            Point point = new Point();
            defaultDisplay.getSize(point);
            DisplayMetrics metrics = new DisplayMetrics();
            defaultDisplay.getMetrics(metrics);
            // Shorter screen side in dp, minus a small margin
            int size = (int) (Math.min(point.x, point.y) / metrics.density) - 10;
            thumbnailSize = new Dimensions(size, size);
        }
        return thumbnailSize;
    }

    /**
     * Checks that replacing curResource with newResource keeps the note within the allowed size.
     */
    private void validateResourceSize(DraftResource curResource, DraftResource newResource, AccountInfo2 accountInfo) throws Exception {
        // count old resource size;
        long resourceSizeToBeRemoved = -1;
        // The size to remove comes from the first resource in resources3 with the old hash; if
        // none matches, the value stays -1 and IOException is thrown.
        for (Resource resource : resources3) {
            if (Arrays.equals(resource.mResourceHash, curResource.mResourceHash)) {
                resourceSizeToBeRemoved = resource.mLength;
                break;
            }
        }
        if (resourceSizeToBeRemoved < 0) {
            throw new IOException();
        }

        // count new resources size
        long newFileLength;
        try {
            String filePath = newResource.uri.toString();
            final String filePathHead = "file:/";
            String sourcePath = filePath.indexOf(filePathHead) != -1 ? filePath.substring(7) : filePath;
            File sourceFile = new File(sourcePath);
            // File.length returns 0 for a file that does not exist, so a missing new file counts
            // as size 0 here.
            newFileLength = sourceFile.length();
        } catch (Exception e) {
            throw new IOException();
        }
        if (newFileLength < 0) {
            throw new IOException();
        }

        // A replacement that is the same size or smaller never hits the limit; for example old 2
        // MB and new 1 MB gives -1 MB and returns.
        long resourceSizeDiff = newFileLength - resourceSizeToBeRemoved;
        if (resourceSizeDiff <= 0) {
            return;
        }

        // The current total comes from getTotalResourceSize, which locks the note guid again while
        // replaceResource holds it.
        long consumedSize = getTotalResourceSize();
        final boolean isUpgradeable = accountInfo.canUpgrade();
        final long capacity = accountInfo.getMaxNoteSize();
        final String msg = "current notesize:" + consumedSize + " required:" + (consumedSize + resourceSizeDiff) + " maxAllowed:" + capacity + " upgradeable:" +
                isUpgradeable;

        // The check is the current total plus the growth against the account maximum; for example
        // 24 MB used plus 2 MB growth against 25 MB throws.
        if (capacity < consumedSize + resourceSizeDiff) {
            // Accounts that can upgrade get NoteComposerException, and all others get
            // NoteSizeLimitException.
            if (isUpgradeable) {
                throw new NoteComposerException(msg);
            } else {
                throw new NoteSizeLimitException(msg);
            }
        }
    }

    /**
     * Validates and repairs unsaved_content.enml and makes it the new content.enml. When the
     * repair wrote another file, that file is used and the unsaved one is deleted. A backup result
     * moves the old content.enml to content.enml.prev and updates the note status, while a clean
     * result deletes any stale .prev file. Errors in this step are logged and the commit continues
     * with whatever path is then set.
     */
    private void commitDraftFiles() throws IOException {
        String enmlPath = getDraftPath() + "/content.enml";
        String unsavedEnmlPath = getDraftPath() + "/unsaved_content.enml";
        // The base class's auto-saver is switched on at every commit.
        autoSaver.setEnabled(true);

        try {
            DraftSaver.ContentFileResult result = validateAndRepairEnml(unsavedEnmlPath);
            if (!TextUtils.equals(result.path, unsavedEnmlPath)) {
                File validFile = new File(unsavedEnmlPath);
                if (validFile.exists()) {
                    validFile.delete();
                }
                unsavedEnmlPath = result.path;
            }

            if (result.backup) {
                File enmlFile = new File(enmlPath);
                if (enmlFile.exists()) {
                    enmlFile.renameTo(new File(enmlPath + ".prev"));
                }

                account.getUiHelper().updateNoteStatus(note.getGuid(), isLinked(), 1, 0);
            } else {
                File prevPath = new File(enmlPath + ".prev");
                if (prevPath.exists()) {
                    prevPath.delete();
                }
            }
        } catch (Throwable t) {
            LOG8.error(t, null);
        }
        // content.enml is deleted and then replaced by a copy of the chosen file; after a backup
        // rename the delete finds no file, which is harmless.
        new File(enmlPath).delete();
        FileUtils2.copyFileByPath(unsavedEnmlPath, enmlPath);
        new File(unsavedEnmlPath).delete();

        // Only notes with the checked state flag are re-evaluated, and their status is updated
        // only when the draft total is below the account's maximum note size; a failure here is
        // logged and does not fail the commit.
        if (NoteFlags.isFlagSet(note.getNoteStateMask())) {
            try {
                if (getTotalResourceSize() < account.getAccountInfo().getMaxNoteSize()) {
                    account.getUiHelper().updateNoteStatus(note.getGuid(), isLinked(), 0, 4);
                }
            } catch (Throwable exception) {
                LOG8.error(exception, null);
            }
        }
    }

    /**
     * Duplicates all of an existing note into a new note, thereby saving the current state of a note to local with a new guid
     *
     * @param context           Context used for strings and broadcasts
     * @param account           Account the note belongs to
     * @param existingNoteGuid  Note guid of existing note all data is being copied from
     * @param existingNoteNotebookGuid Notebook guid of old note
     * @param isLinked        If note being worked on exists in linked notebook
     * @return {@link String} The new note guid associated with the copied note
     */
    public static String copyDraftToNewNote(Context context, Account2 account, String existingNoteGuid,
            String existingNoteNotebookGuid, boolean isLinked)
            throws IOException {
        // Everything below runs with both the old and new guid locked, and the finally block at
        // the end releases both even on failure.
        LOG8.debug("CopyDraftToNewNote()::+++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++++", null);
        LOG8.debug("CopyDraftToNewNote()::noteGuid=" + existingNoteGuid + "::notebookGuid=" + existingNoteNotebookGuid
                + "::isLinked=" + isLinked, null);

        // Tracking picks a label from the note kind: linked business notes and non-personal
        // unlinked notes get their own labels, others keep the default; a tracking failure is
        // logged and never stops the copy.
        String eventId = "note_notelocking";
        try {
            if (isLinked) {
                if (account.getUiHelper().isBusinessNote(existingNoteGuid)) {
                    eventId = "note_business_notelocking";
                }
            } else if (!account.getUiHelper().isPersonalNote(existingNoteGuid, false)) {
                eventId = "note";
            }
            Tracker.trackEvent("note", "merge_conflict", eventId);
        } catch (Throwable t) {
            LOG8.error("error sending tracker event", t);
        }


        // A fresh random guid names the conflict copy and is returned to the caller.
        String newNoteGuid = Evernote.randomUuid();
        // and save off the state of the note being edited
        try {
            DraftLockManager.getInstance().acquirePair(existingNoteGuid, newNoteGuid);

            // copy notes
            ContentValues cv = new ContentValues();
            Cursor cursor = null;
            // The old note's full row is copied into cv; a missing row throws IOException before
            // any file is copied or row inserted.
            try {
                if (isLinked) {
                    cursor = account.getNotesProvider().query(
                            Uri.withAppendedPath(LinkedNotesContract.uri, existingNoteGuid),
                            null, "linked_notebook_guid=?",
                            new String[] { existingNoteNotebookGuid }, null);
                } else {
                    cursor = account.getNotesProvider().query(
                            Uri.withAppendedPath(NoteDirectUris.uri, existingNoteGuid),
                            null, null, null, null);
                }
                if (cursor == null || !cursor.moveToFirst()) {
                    throw new IOException("CopyDraftToNewNote()::note not found");
                }
                CursorHelper.cursorRowToValues(cursor, cv);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // notePath is the stored note directory; notePathNoCheck is the parent of the note
            // file path and is treated as the draft directory that is copied and later wiped.
            String notePath = account.getLinkedNotebookProvider().getNoteDirPath(existingNoteGuid, isLinked, false);
            String notePathNoCheck = new File(account.getLinkedNotebookProvider().getNoteFilePath(existingNoteGuid, isLinked, true, false)).getParent();

            String title = cv.getAsString("title");
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.untitled_note);
            }
            // The title gets the conflict prefix and a space, and an empty title falls back to the
            // untitled string first.
            title = context.getString(R.string.note_conflict_title) + " " + title;

            // A null restrictions value counts as unrestricted.
            Integer integer = cv.getAsInteger("note_restrictions");
            boolean isRestricted = (integer != null && UriConverters.isRestricted(integer.intValue()));

            boolean isRestrictedNotebook = false;
            // If Note to be copied is in a linked notebook that is not writable, move it out of that notebook
            if (isLinked) {
                isRestrictedNotebook = !account.getNotebookUtil().isNotebookWritable(existingNoteNotebookGuid, true);
            }

            // A restricted note, or one in a linked notebook that is not writable, is moved to a
            // personal notebook; isLinked becomes false, so every later branch in this method uses
            // the personal tables and URIs.
            if (isRestrictedNotebook || isRestricted) {
                if (isLinked) {
                    cv = CursorHelper.toPersonalNoteValues(account, cv);
                    isLinked = false;
                }
                String notebookToUse = account.getAccountInfo().getDefaultNotebookGuid();

                // When the share status cannot be read, the default notebook is treated as
                // unshared and used.
                boolean isDefaultNotebookUnshared;
                try {
                    isDefaultNotebookUnshared = ProviderQueries.forTable("shared_nb")
                            .columns("notebook_guid")
                            .where("notebook_guid=?")
                            .args(notebookToUse)
                            .execute(account)
                            .toList(Converter.STRING)
                            .isEmpty();
                } catch (Exception exception) {
                    LOG8.error("Failed to query default notebook share status", exception);
                    isDefaultNotebookUnshared = true;
                }

                // A shared default notebook is not used; a separate notebook is looked up instead
                String validatedNotebookGuid;
                // An unshared default notebook is used as is; otherwise
                // validateAndFixNotebookName, given the conflict title, supplies a notebook guid
                // and possibly an intent that is broadcast.
                if (isDefaultNotebookUnshared) {
                    validatedNotebookGuid = notebookToUse;
                } else {
                    NotebookUtil.NameCheckResult result = account.getNotebookUtil()
                            .validateAndFixNotebookName(title, false);
                    validatedNotebookGuid = result.guid;
                    Intent i = result.intent;

                    if (i != null) {
                        BroadcastKt.sendAppOrderedBroadcast(context, i);
                    }
                }

                // When no notebook guid was found, the default notebook is kept and the failure is
                // reported to the crash reporter.
                if (validatedNotebookGuid == null) {
                    LOG8.warn("failed to find a good notebook to add conflict note... adding to default notebook");
                    CrashReporter.reportException(new IllegalStateException("failed "
                            + "to find a good notebook to add conflict note... "
                            + "adding to default notebook"));
                } else {
                    notebookToUse = validatedNotebookGuid;
                }
                // The copy's notebook is set and its restrictions cleared to 0.
                cv.put("notebook_guid", notebookToUse);
                cv.put("note_restrictions", 0);
            }

            String newNotePath = account.getLinkedNotebookProvider().getNoteDirPath(newNoteGuid, isLinked, true);
            File oldDir = new File(notePathNoCheck);
            File newDir = new File(newNotePath);
            // From the stored note directory only .dat files and content.enml are copied into the
            // new note directory.
            FileUtils2.copyDirectoryFiltered(new File(notePath), new FilenameFilter() {
                @Override
                public boolean accept(File dir, String filename) {
                    return !TextUtils.isEmpty(filename)
                            && (filename.endsWith(".dat") || filename.equalsIgnoreCase("content.enml"));
                }
            }, false, newDir);

            // And the draft files
            if (oldDir.exists() && oldDir.isDirectory()) {
                // Every draft file except n1.json is copied into the same new directory, over the
                // stored files copied above when names match.
                FileUtils2.copyDirectoryFiltered(oldDir, new FilenameFilter() {
                    @Override
                    public boolean accept(File dir, String filename) {
                        return !TextUtils
                                .isEmpty(filename) && !filename.equalsIgnoreCase("n1.json");
                    }
                }, false, newDir);
            }
            moveDraftDirectory(existingNoteGuid, newNoteGuid);

            // The copied content's length and MD5 describe the new note; an empty file or a null
            // hash aborts with IOException after the files were copied but before any row is
            // inserted.
            long len = FileUtils2.getFileLength(newNotePath + "/content.enml");
            byte[] hash = FileUtils2.computeMd5(new File(newNotePath + "/content.enml"), new byte[8192], null, false);
            if (len == 0 || hash == null) { throw new IOException(); }

            // cv now becomes the new note row: conflict title, new guid, dirty, conflict_guid
            // pointing at the old note, usn 0 and fresh created and updated times.
            cv.put("title", title);
            cv.put("guid", newNoteGuid);
            cv.put("dirty", true);
            if (isLinked) {
                cv.put("conflict_guid", existingNoteGuid);
            } else {
                cv.put("conflict_guid", existingNoteGuid);
            }

            cv.put("usn", 0);
            cv.put("created", System.currentTimeMillis());
            cv.put("updated", System.currentTimeMillis());
            // A share date is reset to 0 only when the old row had that column.
            if (cv.containsKey("note_share_date")) {
                cv.put("note_share_date", 0);
            }

            cv.put("content_length", len);
            cv.put("content_hash", hash);

            // addedNotebookGuid stays null when the insert returns null, which also skips the note
            // count increment and the later notebook size update.
            String addedNotebookGuid;
            if (isLinked) {
                if (account.getTimeProvider().insert(LinkedNotesContract.uri, cv) == null) {
                    addedNotebookGuid = null;
                } else {
                    addedNotebookGuid = cv.getAsString("notebook_guid");
                    account.getNotebookUtil().adjustNoteCount(addedNotebookGuid, isLinked, true, 1);
                }
            } else if (account.getTimeProvider().insert(NoteDirectUris.uri, cv) == null) {
                addedNotebookGuid = null;
            } else {
                addedNotebookGuid = cv.getAsString("notebook_guid");
                account.getNotebookUtil().adjustNoteCount(addedNotebookGuid, isLinked, true, 1);
            }

            cursor = null;
            try {
                // Duplicate note app data
                if (isLinked) {
                    cursor = account.getNotesProvider().query(LinkedNoteMapTable.uri, null,
                            "guid=? and linked_notebook_guid=? AND map_type=?",
                            new String[] { existingNoteGuid, existingNoteNotebookGuid, DataKind.APP_DATA
                                    .getValue() }, null);
                } else {
                    cursor = account.getNotesProvider().query(NoteMapTable.uri, null,
                            "guid=? AND map_type=?",
                            new String[] { existingNoteGuid, DataKind.APP_DATA.getValue() }, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        cv.clear();
                        CursorHelper.cursorRowToValues(cursor, cv);
                        cv.put("guid", newNoteGuid);
                        if (isLinked) {
                            account.getTimeProvider().insert(LinkedNoteMapTable.uri, cv);
                        } else {
                            account.getTimeProvider().insert(NoteMapTable.uri, cv);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reset cursor
            cursor = null;

            try {
                // Duplicate note classification
                if (isLinked) {
                    cursor = account.getNotesProvider().query(LinkedNoteMapTable.uri, null,
                            "guid=? and linked_notebook_guid=? AND map_type=?",
                            new String[] { existingNoteGuid, existingNoteNotebookGuid, DataKind.CLASSIFICATION_DATA
                                    .getValue() }, null);
                } else {
                    cursor = account.getNotesProvider().query(NoteMapTable.uri, null,
                            "guid=? AND map_type=?",
                            new String[] { existingNoteGuid, DataKind.CLASSIFICATION_DATA.getValue() }, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        cv.clear();
                        CursorHelper.cursorRowToValues(cursor, cv);
                        cv.put("guid", newNoteGuid);
                        if (isLinked) {
                            account.getTimeProvider().insert(LinkedNoteMapTable.uri, cv);
                        } else {
                            account.getTimeProvider().insert(NoteMapTable.uri, cv);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            // Reset cursor
            cursor = null;

            // Duplicate resources
            List<String> attachmentNames = new ArrayList<>();

            // Counts the copied resources and collects their names for the new note's snippet row.
            int resourceCount = 0;
            try {
                if (isLinked) {
                    cursor = account.getNotesProvider().query(NoteResourcesTable.uri, null,
                            "note_guid=? and linked_notebook_guid=?",
                            new String[] { existingNoteGuid, existingNoteNotebookGuid }, null);
                } else {
                    cursor = account.getNotesProvider().query(ResourcesTable.uri, null,
                            "note_guid=?", new String[] { existingNoteGuid }, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        cv.clear();
                        CursorHelper.cursorRowToValues(cursor, cv);
                        // The old row's dirty state is read before cv is overwritten with dirty
                        // true.
                        boolean isDirty;
                        if (isLinked) {
                            isDirty = cv.containsKey("dirty")
                                    && cv.getAsInteger("dirty").intValue() > 0;
                        } else {
                            isDirty = cv.containsKey("dirty")
                                    && cv.getAsInteger("dirty").intValue() > 0;
                        }
                        // Each copied resource gets the new note guid, a new resource guid, dirty
                        // set, reco_cached cleared and usn 0.
                        cv.put("note_guid", newNoteGuid);
                        cv.put("dirty", true);
                        cv.put("reco_cached", false);
                        cv.put("usn", 0);
                        String newResGuid = Evernote.randomUuid();
                        // The old resource guid is kept to find its app data rows and its pending
                        // sync rows.
                        String oldResGuid = cv.getAsString("guid");
                        cv.put("guid", newResGuid);
                        if (isLinked) {
                            account.getTimeProvider().insert(NoteResourcesTable.uri, cv);
                        } else {
                            account.getTimeProvider().insert(ResourcesTable.uri, cv);
                        }
                        resourceCount++;


                        // The filename names the attachment; without one the MIME type is used,
                        // and with neither nothing is added.
                        String name = cv.getAsString("filename");
                        if (!TextUtils.isEmpty(name)) {
                            attachmentNames.add(name);
                        } else {
                            String mime = cv.getAsString("mime");
                            if (!TextUtils.isEmpty(mime)) {
                                attachmentNames.add(mime);
                            }
                        }
                        // For a resource that was dirty, the old guid's rows with dirty greater
                        // than 0 are deleted through the sync-status provider.
                        if (isDirty) {
                            // Remove the old resource from sync table
                            if (isLinked) {
                                account.getSyncStatus().delete(NoteResourcesTable.uri, "guid=? AND dirty > 0",
                                        new String[] { oldResGuid });
                            } else {
                                account.getSyncStatus().delete(ResourcesTable.uri, "guid=? AND dirty > 0",
                                        new String[] { oldResGuid });
                            }
                        }

                        // duplicate resource attributes
                        Cursor cur = null;
                        // The old resource's app data rows are copied under the new resource guid.
                        try {
                            if (isLinked) {
                                cur = account.getNotesProvider().query(LinkedResourceAppDataTable.uri, null,
                                        "guid=? and linked_notebook_guid=?",
                                        new String[] {
                                                oldResGuid,
                                                existingNoteNotebookGuid
                                        },
                                        null);
                            } else {
                                cur = account.getNotesProvider().query(ResourceAppDataTable.uri, null,
                                        "guid=?",
                                        new String[] { oldResGuid }, null);
                            }

                            if (cur != null && cur.moveToFirst()) {
                                do {
                                    cv.clear();
                                    CursorHelper.cursorRowToValues(cur, cv);
                                    cv.put("guid", newResGuid);
                                    if (isLinked) {
                                        account.getTimeProvider().insert(LinkedResourceAppDataTable.uri, cv);
                                    } else {
                                        account.getTimeProvider().insert(ResourceAppDataTable.uri, cv);
                                    }
                                } while (cur.moveToNext());

                                // For a dirty resource the old app data rows are then deleted;
                                // this runs only when at least one app data row existed.
                                if (isDirty) {
                                    if (isLinked) {
                                        account.getSyncStatus().delete(LinkedResourceAppDataTable.uri, "guid=?",
                                                new String[] { oldResGuid });
                                    } else {
                                        account.getSyncStatus().delete(ResourceAppDataTable.uri, "guid=?",
                                                new String[] { oldResGuid });
                                    }
                                }
                            }
                        } finally {
                            if (cur != null) {
                                cur.close();
                            }
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            cursor = null;

            // Duplicate note tags
            try {
                // Tag rows are copied with note_guid pointing at the new note.
                if (isLinked) {
                    cursor = account.getNotesProvider().query(LinkedNoteTagsTable.uri, null,
                            "note_guid=? and linked_notebook_guid=?",
                            new String[] { existingNoteGuid, existingNoteNotebookGuid }, null);
                } else {
                    cursor = account.getNotesProvider().query(NoteTagsTable.uri, null,
                            "note_guid=?", new String[] { existingNoteGuid }, null);
                }
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        cv.clear();
                        CursorHelper.cursorRowToValues(cursor, cv);
                        if (isLinked) {
                            cv.put("note_guid", newNoteGuid);
                            account.getTimeProvider().insert(LinkedNoteTagsTable.uri, cv);
                        } else {
                            cv.put("note_guid", newNoteGuid);
                            account.getTimeProvider().insert(NoteTagsTable.uri, cv);
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Add the snippet of the new note
            cv.clear();
            // The new note's snippet row records the resource count, a MIME mask built from the
            // collected names or 0 when there are none, and null snippet fields.
            cv.put("note_guid", newNoteGuid);
            cv.putNull("mime_type");
            cv.put("usn", 0);
            cv.put("has_multiple_mime_types", resourceCount > 0);
            cv.put("res_count", resourceCount);
            cv.put("note_mime_types", attachmentNames.size() == 0 ? 0L : AttachmentTypes.toMask(attachmentNames));
            cv.putNull("res_guid");
            cv.put("bit_mask", 0);
            account.getTimeProvider().insert(SnippetsTable.uri, cv);

            // Repairs the new note's content after all its rows exist.
            NoteRepair.fixContent(account, newNoteGuid, isLinked);

            try {
                // The old note's snippet is reset to usn 0 with a null snippet.
                cv.clear();
                cv.put("usn", 0);
                cv.putNull("snippet");

                account.getTimeProvider().update(SnippetsTable.uri, cv, "note_guid=?",
                        new String[] { existingNoteGuid });

                try {
                    try {
                        // The old note's ENML is cleared under its own lock, then its content is
                        // opened and closed at once; failures are only logged.
                        DraftLockManager.getInstance().lock(existingNoteGuid);
                        ResourceProvider.clearEnml(account, existingNoteGuid, isLinked);
                    } finally {
                        DraftLockManager.getInstance().unlock(existingNoteGuid);
                    }
                    account.getLinkedNotebookProvider().openNoteContent(existingNoteGuid, isLinked).close();
                } catch (Throwable th) {
                    LOG8.warn(th);
                }

                // The old note is repaired after its content was cleared; a failure in this whole
                // block is only logged.
                NoteRepair.fixContent(account, existingNoteGuid, isLinked);
            } catch (Throwable th) {
                LOG8.warn(th);
            }

            // Adjust the size of the new note and of the notebook it was added to
            if (!isLinked) {
                // Only personal notes get a size update: size and size_delta both take the
                // computed size, and the notebook total grows only when the insert above
                // succeeded.
                try {
                    long newSize = account.getUiHelper().getNoteSize(newNoteGuid);

                    cv.clear();
                    cv.put("size", newSize);
                    cv.put("size_delta", newSize);
                    account.getTimeProvider().update(NoteDirectUris.uri, cv, "guid=?",
                            new String[] { newNoteGuid });

                    if (addedNotebookGuid != null) {
                        account.getNotebookUtil().addNotebookSize(addedNotebookGuid, newSize);
                    }
                } catch (Exception exception) {
                    LOG8.warn(exception);
                }
            }

            // Wipe old draft
            FileUtils2.deletePath(notePathNoCheck);
            // The old draft directory is deleted and the old note's HTML cleared, only after every
            // step above completed.
            ResourceProvider.clearHtml(account, existingNoteGuid, isLinked);
        } finally {
            // Both guids locked by acquirePair are released, also when an exception leaves the
            // method.
            DraftLockManager.getInstance().unlock(existingNoteGuid);
            DraftLockManager.getInstance().unlock(newNoteGuid);
        }
        // The new guid names the conflict copy now stored alongside the old note.
        return newNoteGuid;
    }
}
