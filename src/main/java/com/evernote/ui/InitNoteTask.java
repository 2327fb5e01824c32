/*
 * Initialises the new-note fragment in two phases. initNote does the loading work: it takes the
 * draft lock, checks the account, redirect and storage permission, loads or creates the draft,
 * resolves the notebook and sums attachment sizes. It returns FALSE to stop, or the result of
 * finishInit. onReady then sets up the editor and, once the composer reports ready, fills it
 * through initExistingNote. That call uses the NoteIntent and attachment map that initNote stored
 * in fields, so onReady relies on initNote having got past the attachment step.
 */
package com.evernote.ui;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.database.type.Resource;
import draft.NoteIntent;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.publicinterface.content.ContentType;
import com.evernote.sync.UpsyncFailureDialogActivity;
import com.evernote.ui.note.CeNoteFragment;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

class InitNoteTask extends NewNoteFragment.InitCallback {
    /**
     * Parsed from the intent in initNote and read again in onReady.
     */
    private NoteIntent intentNote;
    /**
     * Attachments built in initNote, or an empty map when the draft has no resources; passed to
     * initExistingNote.
     */
    private Map<String, Attachment> attachmentMap;
    final NewNoteFragment fragment;
    final Intent intent;
    final boolean isForced;

    InitNoteTask(NewNoteFragment fragment, Intent intent, boolean isForced) {
        fragment.super();
        this.fragment = fragment;
        this.intent = intent;
        this.isForced = isForced;
    }

    @Override
    @SuppressLint("CheckResult")
    public Object initNote() throws Exception {
        // Kept so that failure logs can show the GUID at the start next to the GUID after a
        // possible note creation.
        String startGuid = this.fragment.getNoteGuid();
        boolean noteCreated = false;
        String noLinkedGuid;
        boolean draftLoaded;
        boolean draftNoteCreated;
        Exception error;
        try {
            // A lock failure is thrown rather than returned as FALSE, so it reaches the catch
            // below, where it is logged and rethrown.
            if (!this.fragment.acquireDraftLock()) {
                throw new Exception("Failed to acquire draft lock on guid:" + this.fragment.getNoteGuid());
            }
            if (!this.fragment.checkAccount(this.fragment.getAccount())) {
                return Boolean.FALSE;
            }
            // Because of short-circuiting, redirectIntent runs only when shouldRedirectIntent is
            // true, and a successful redirect ends init with FALSE.
            if (this.fragment.shouldRedirectIntent() && this.fragment.redirectIntent(intent)) {
                return Boolean.FALSE;
            }
            // For an existing note, the upsync-failure launch runnable runs synchronously on this
            // path.
            if (!this.fragment.isNewNote()) {
                UpsyncFailureDialogActivity.createLaunchRunnable((EvernoteFragmentActivity) this.fragment.mActivity,
                        this.fragment.getNoteGuid(), this.fragment.isLinkedNote()).run();
            }
            if (this.fragment.shouldAbortInit()) {
                return Boolean.FALSE;
            }
            boolean needsStorage = this.fragment.needsStoragePermission(intent);
            noLinkedGuid = null;
            // Storage permission is checked only when the intent needs it, and a DENIED result
            // stops init with FALSE.
            if (needsStorage && PermissionHelper.getInstance().checkPermission(Permission.STORAGE) == PermissionHelper.PermissionResult.DENIED) {
                NewNoteFragment.LOG.error("storage permission denied", null);
                return Boolean.FALSE;
            }
            NoteIntent note = intentNote = NoteIntent.fromIntent(intent);
            // An intent with note extras but no GUID counts as a create request, even when
            // shouldCreateNote is false.
            this.fragment.createFromIntent = note.getGuid() == null && note.hasNoteExtras();
            if (!this.fragment.shouldCreateNote() && !this.fragment.createFromIntent) {
                draftLoaded = this.fragment.loadDraft();
            } else {
                // Either an existing draft is loaded or a new note is created; noteCreated records
                // the outcome for the failure log.
                noteCreated = this.fragment.createNote(false);
                draftLoaded = false;
            }
        } catch (Exception ex) {
            // First-phase failures are logged with the start and current GUID and rethrown to the
            // caller.
            error = ex;
            draftNoteCreated = false;
            String currentGuid = this.fragment.getNoteGuid();
            NewNoteFragment.LOG.error(new StringBuilder("Couldn't init note, start GUID ").append(startGuid)
                    .append(", current GUID ").append(currentGuid).append(", noteCreated:")
                    .append(noteCreated).append(", draftNoteCreated:").append(draftNoteCreated).toString(), error);
            throw error;
        }
        try {
            // The draft can still be null after loading or creating, in which case init stops with
            // FALSE.
            if (this.fragment.draft == null) {
                return Boolean.FALSE;
            }
            if (!this.fragment.loadNote(true)) {
                return Boolean.FALSE;
            }
            // The notebook GUID is resolved from the intent, then from the draft note, then from
            // the UI helper lookup by note GUID. Only a value from that last lookup is written
            // back into the draft.
            String notebookGuid = intentNote.getNotebookGuid();
            if (notebookGuid == null) {
                notebookGuid = this.fragment.draft.getDraftNote().getNotebookGuid();
            }
            if (notebookGuid == null) {
                notebookGuid = this.fragment.getAccount().getUiHelper().getNotebookGuid(this.fragment.getNoteGuid(), this.fragment.isLinkedNote());
                if (notebookGuid != null) {
                    this.fragment.draft.getDraftNote().setNotebook(notebookGuid, this.fragment.isLinkedNote());
                }
            }
            // A notebookGuid already set on the fragment takes precedence over the resolved value.
            if (this.fragment.notebookGuid == null) {
                this.fragment.notebookGuid = notebookGuid;
            }
            this.fragment.accountState = this.fragment.loadAccountState(this.fragment.getAccount());
            this.fragment.linkedNotebookGuid = this.fragment.isLinkedNote() ? notebookGuid : noLinkedGuid;
            // Both size counters are reset before summing, so running init again does not add the
            // same attachments twice.
            this.fragment.totalAttachmentSize = 0L;
            this.fragment.textAttachmentSize = 0L;
            if (!this.fragment.draft.getResources(false).isEmpty()) {
                List list;
                // When the intent carries EXTRA_STREAM, sizes and attachments come from the shared
                // resources instead of the draft's list. The draft list must still be non-empty to
                // reach this point.
                if (intent != null && intent.hasExtra("android.intent.extra.STREAM")) {
                    list = this.fragment.getSharedResources(intent.getExtras());
                } else {
                    list = this.fragment.draft.getResources(false);
                }
                Iterator iterator = list.iterator();
                while (iterator.hasNext()) {
                    // Each element is cast to DraftResource, and its MIME type and length feed the
                    // running totals.
                    Resource resource = (DraftResource) iterator.next();
                    this.fragment.addNoteAttachmentSize(resource.mMime, resource.mLength);
                }
                // 100 MB limit for resources outside the CE editor
                if (!(this.fragment instanceof CeNoteFragment) && this.fragment.getTotalAttachmentSize() > 104857600L) {
                    // Over the limit, dialog 3417 is shown and init stops before any attachments
                    // are created.
                    this.fragment.betterShowDialog(3417);
                    return Boolean.FALSE;
                }
                attachmentMap = this.fragment.createAttachments(list);
            } else {
                attachmentMap = Collections.emptyMap();
            }
            // Read from the draft note after loading or creation, so a newly created note's GUID
            // is used here.
            this.fragment.originalGuid = this.fragment.draft.getDraftNote().getGuid();
            this.fragment.noteUri = this.fragment.getAccount().getUiHelper().getNoteUri(this.fragment.originalGuid, this.fragment.isLinkedNote());
            return this.fragment.finishInit();
        } catch (Exception ex) {
            // Second-phase failures fall through to the same log-and-rethrow that follows.
            draftNoteCreated = noteCreated;
            noteCreated = draftLoaded;
            error = ex;
        }
        String currentGuid = this.fragment.getNoteGuid();
        NewNoteFragment.LOG.error(new StringBuilder("Couldn't init note, start GUID ").append(startGuid)
                .append(", current GUID ").append(currentGuid).append(", noteCreated:")
                .append(noteCreated).append(", draftNoteCreated:").append(draftNoteCreated).toString(), error);
        throw error;
    }

    @Override
    protected void onReady() {
        // Exceptions here and inside the ready callback are logged and reported to CrashReporter,
        // not rethrown.
        try {
            fragment.setupEditor();
            ContentType type = fragment.draft.getContentType();
            // Plain-text drafts are converted to rich text unless the note is read-only. prepare
            // still receives the type read before the conversion.
            if (type.equals(ContentType.PLAIN_TEXT) && !fragment.mIsReadOnlyNote) {
                fragment.convertToRichText();
            }
            fragment.composer.prepare(type.getValue(), new RichTextComposer.ReadyCallback() {
                @Override
                public void onReady() {
                    try {
                        // Runs only after the composer finishes preparing, using the intent and
                        // attachments that initNote saved.
                        InitNoteTask.this.fragment.initExistingNote(InitNoteTask.this.intentNote, InitNoteTask.this.attachmentMap, InitNoteTask.this.isForced);
                        // Dialog 3409 needs all four conditions: size checking is on, the note
                        // size is at or above the account maximum, the note is editable, and the
                        // note is not new. A note exactly at the maximum already triggers it.
                        if (InitNoteTask.this.fragment.sizeCheckEnabled
                                && InitNoteTask.this.fragment.getNoteSize() >= InitNoteTask.this.fragment.getAccount().info().getMaxNoteSize()
                                && InitNoteTask.this.fragment.canEditNote()
                                && !InitNoteTask.this.fragment.isNewNote()) {
                            InitNoteTask.this.fragment.betterShowDialog(3409);
                        }
                    } catch (Exception e) {
                        NewNoteFragment.LOG.error("initExistingNote()", e);
                        com.evernote.util.CrashReporter.reportException(e);
                    }
                }
            });
        } catch (Exception e) {
            NewNoteFragment.LOG.error("initExistingNote()", e);
            com.evernote.util.CrashReporter.reportException(e);
        }
    }
}
