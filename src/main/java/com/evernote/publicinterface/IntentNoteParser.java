/*
 * Turns an incoming share or create intent into a NoteIntentData, then checks whether that note
 * may be saved. parseIntent reads the extras; without an account it fills only the basic fields.
 * validateNote takes the result together with the draft editor of an existing note, or null for a
 * new one. It returns 0 when the note may be saved, or a code for the first check that failed. The
 * account is read once in the constructor and used by both steps.
 */
package com.evernote.publicinterface;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.android.permission.Permission;
import com.evernote.android.permission.UriPermissionChecker;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.draft.DraftNoteEditor;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.util.AccountUtils;
import com.evernote.util.FileSizeFormatter;
import com.evernote.util.FileUtils2;

import logging2.Logger2;

import java.net.URI;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Pattern;

public class IntentNoteParser {
    protected Account2 account;
    protected Context context;
    protected static final Logger2 LOG = Logger2.forClass(IntentNoteParser.class);

    static {
        Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");
    }

    public IntentNoteParser(Context context) {
        this.context = context;
        this.account = AccountUtils.accountManager().getAccount();
    }

    /**
     * The notebook, source URL, title, content, reminders, attachments and the growing contentSize
     * are filled only when an account exists.
     */
    public NoteIntentData parseIntent(Intent intent) {
        String sourceUrl;
        NoteIntentData noteIntentData = new NoteIntentData();
        noteIntentData.action = intent.getAction();
        noteIntentData.guid = intent.getStringExtra("note_guid");
        noteIntentData.guid = EvernoteService.getUpdatedGuid(this.account, noteIntentData.guid, 0);
        noteIntentData.contentClass = intent.getStringExtra("CONTENT_CLASS");
        noteIntentData.appDataKey = intent.getStringExtra("NOTEAPPDATA_KEY");
        noteIntentData.appDataValue = intent.getStringExtra("NOTEAPPDATA_VALUE");
        noteIntentData.enmlUri = (Uri) intent.getParcelableExtra("EXTRA_ENML");
        noteIntentData.sourceApp = intent.getStringExtra("SOURCE_APP");
        noteIntentData.author = intent.getStringExtra("AUTHOR");
        // getDoubleExtra falls back to 0.0, so both coordinates are non-null after this.
        noteIntentData.latitude = Double.valueOf(intent.getDoubleExtra("LATITUDE", 0.0d));
        noteIntentData.longitude = Double.valueOf(intent.getDoubleExtra("LONGITUDE", 0.0d));
        noteIntentData.tags = intent.getStringArrayListExtra("TAG_NAME_LIST");
        if (this.account != null) {
            boolean hasLinkedNotebookExtra = hasLinkedNotebookExtra(intent);
            noteIntentData.hasLinkedNotebook = hasLinkedNotebookExtra;
            String stringExtra = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
            if (TextUtils.isEmpty(stringExtra)) {
                stringExtra = intent.getStringExtra("linked_notebook_guid");
            }
            String stringExtra2 = intent.getStringExtra("NOTEBOOK_GUID");
            ArrayList<DraftResource> resources = null;
            // Notebook choice runs in this order: a linked notebook guid, then NOTEBOOK_GUID,
            // then, for a usable account, the fallback notebook if expired or the default notebook
            // if not. Otherwise it is null.
            if (!hasLinkedNotebookExtra) {
                if (!TextUtils.isEmpty(stringExtra2)) {
                    stringExtra = stringExtra2;
                } else if (this.account.isUsable()) {
                    stringExtra = this.account.isExpired() ? notebook.FallbackNotebook.getGuid() : this.account.getAccountInfo().getDefaultNotebookGuid();
                } else {
                    stringExtra = null;
                }
            }
            noteIntentData.notebookGuid = stringExtra;
            String stringExtra3 = intent.getStringExtra("SOURCE_URL");
            if (TextUtils.isEmpty(stringExtra3)) {
                stringExtra3 = intent.getDataString();
            }
            // Source URL order is SOURCE_URL, then the intent's data string, then the shared text.
            // The text is used only when it is at most 256 characters and parses as a
            // java.net.URI; text such as "two words" fails on the space and leaves the value
            // empty.
            if (TextUtils.isEmpty(stringExtra3)) {
                CharSequence charSequenceExtra = intent.getCharSequenceExtra("android.intent.extra.TEXT");
                if (TextUtils.isEmpty(charSequenceExtra) || charSequenceExtra.length() > 256) {
                    sourceUrl = stringExtra3;
                } else {
                    try {
                        sourceUrl = URI.create(charSequenceExtra.toString()).toString();
                    } catch (Exception unused) {
                        sourceUrl = stringExtra3;
                    }
                }
            } else {
                sourceUrl = stringExtra3;
            }
            noteIntentData.sourceUrl = sourceUrl;
            noteIntentData.title = intent.getStringExtra("android.intent.extra.TITLE");
            boolean linked = noteIntentData.hasLinkedNotebook;
            String notebookGuid = noteIntentData.notebookGuid;
            if (notebookGuid != null) {
                // The chosen notebook is recorded as recent on the account before any validation
                // runs.
                this.account.getAccountInfo().setRecentNotebook(notebookGuid, linked);
            }
            CharSequence charSequenceExtra2 = intent.getCharSequenceExtra("android.intent.extra.TEXT");
            if (charSequenceExtra2 == null) {
                charSequenceExtra2 = "";
            }
            String content = RichTextComposer.toNoteContent(charSequenceExtra2);
            // This adds to the 4096 the field starts with, so 100 characters of content give 4196.
            noteIntentData.contentSize += content.length();
            noteIntentData.content = content;
            // A zero or missing reminder extra means no date.
            long longExtra = intent.getLongExtra("REMINDER_ORDER", 0L);
            noteIntentData.reminderOrder = longExtra != 0 ? new Date(longExtra) : null;
            long longExtra2 = intent.getLongExtra("REMINDER_TIME", 0L);
            noteIntentData.reminderTime = longExtra2 != 0 ? new Date(longExtra2) : null;
            long longExtra3 = intent.getLongExtra("REMINDER_COMPLETE", 0L);
            noteIntentData.reminderComplete = longExtra3 != 0 ? new Date(longExtra3) : null;
            Bundle extras = intent.getExtras();
            // resources stays null when there is no stream extra, which validateNote relies on to
            // tell a text-only update apart.
            if (extras != null && extras.containsKey("android.intent.extra.STREAM")) {
                resources = new ArrayList<>();
                LOG.info("Looking for attachments, which may generate warnings in the log; they can be safely ignored", null);
                // For a list of streams, getParcelable returns null after Bundle logs a type
                // warning. That is why the list is read only when this single-item path added
                // nothing.
                Uri uri = (Uri) extras.getParcelable("android.intent.extra.STREAM");
                if (uri != null) {
                    // If reading this Uri needs storage access, the user is asked for it before
                    // its size is read.
                    if (UriPermissionChecker.requiresStorageForUri(this.context, uri, 1)) {
                        PermissionExplanationActivity.awaitPermission(this.context, Permission.STORAGE, PermissionExplanationActivity.ExplanationType.STORAGE_ATTACHMENT);
                    }
                    // Each attachment adds its size plus 4096. For example, 100 characters of text
                    // and one 10000-byte file total 4096 + 100 + 10000 + 4096 = 18292.
                    noteIntentData.contentSize = FileUtils2.getContentSize(this.context, uri, null) + 4096 + noteIntentData.contentSize;
                    resources.add(new DraftResource(uri, null, null));
                }
                if (resources.size() == 0) {
                    ArrayList parcelableArrayList = extras.getParcelableArrayList("android.intent.extra.STREAM");
                    if (parcelableArrayList != null) {
                        for (Uri uri2 : (ArrayList<Uri>) parcelableArrayList) {
                            if (uri2 != null) {
                                noteIntentData.contentSize = FileUtils2.getContentSize(this.context, uri2, null) + 4096 + noteIntentData.contentSize;
                                resources.add(new DraftResource(uri2, null, null));
                            }
                        }
                    }
                }
            }
            noteIntentData.resources = resources;
        }
        return noteIntentData;
    }

    /**
     * Either spelling of the linked notebook key counts, and an empty value is treated as absent.
     */
    public boolean hasLinkedNotebookExtra(Intent intent) {
        String stringExtra = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
        if (TextUtils.isEmpty(stringExtra)) {
            stringExtra = intent.getStringExtra("linked_notebook_guid");
        }
        return !TextUtils.isEmpty(stringExtra);
    }

    /**
     * 1 means there is no account. validateNote must not be called then, since it reads the
     * account without a null check.
     */
    public int getAccountError() {
        if (this.account == null) {
            return 1;
        }
        return 0;
    }

    /**
     * Checks run in order and the first failure decides. It returns 4 when the linked notebook's
     * rights cannot be fetched, 8 when they forbid the change, 5 when the size exceeds the
     * account's note size limit, 6 when free internal storage minus contentSize is not positive,
     * and 0 otherwise.
     */
    public int validateNote(NoteIntentData noteIntentData, DraftNoteEditor draftNoteEditor) {
        long maxNoteSize = this.account.getAccountInfo().getNoteSizeMax();
        if (noteIntentData.hasLinkedNotebook) {
            boolean restricted;
            try {
                // a new note needs the notebook's create right; an existing one its content update right
                restricted = draftNoteEditor == null ? NotePermissionHelper.getNotebookRestrictions(this.account, noteIntentData.notebookGuid).blockingGet().isNoCreateNotes() : NotePermissionHelper.getNotePermissions(this.account, noteIntentData.guid).noUpdateContent;
            } catch (Exception unused) {
                return 4;
            }
            if (restricted) {
                return 8;
            }
        }
        long contentSize = noteIntentData.contentSize;
        if (contentSize > maxNoteSize) {
            return 5;
        }
        // For text added to an existing note, the draft's current content length is swapped for
        // the new size. Resources 50000, current content 2000 and contentSize 5000 give 53000 to
        // compare with the limit. A failure here is only logged and the check passes.
        if (draftNoteEditor != null && noteIntentData.resources == null && noteIntentData.content != null) {
            try {
                long totalSize = (draftNoteEditor.getTotalResourceSize() - draftNoteEditor.getDraftNote().getContentLength()) + contentSize;
                if (totalSize > maxNoteSize) {
                    return 5;
                }
            } catch (Exception e) {
                LOG.error("Error while validating updated note size!", e);
            }
        }
        if ((double) FileSizeFormatter.getInternalFree() - contentSize <= 0.0) {
            return 6;
        }
        return 0;
    }
}
