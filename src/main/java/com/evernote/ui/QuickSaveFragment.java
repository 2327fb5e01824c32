/*
 * Runs a note save with no editor on screen. onCreate, or an account change, calls
 * handleSilentUpload, which waits for login and a first sync, then starts a worker thread that
 * routes the launching intent by MIME type or action to an ENEX import, a resource swap, a new
 * note or a note update. New and updated notes go through a draft (NoteCreator or DraftNoteEditor)
 * whose SaveCallback supplies content, tags and resources from the intent and, through its
 * subclass, meta info read from this fragment's fields. The draft reports back in onSaveFinished,
 * which posts a toast and an activity result to the handler, drops the draft under draftLock and
 * finishes the activity. Failures on the worker thread end in an error toast, a dropped draft and
 * a finished activity.
 */
package com.evernote.ui;

import com.obnevio.login.LoginHelper;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;

import callback.NoteDraftCallback;
import com.evernote.Evernote;
import com.evernote.MiscUtils;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionHelper;
import com.evernote.android.permission.UriPermissionChecker;
import com.evernote.client.Account2;
import com.evernote.ui.helper.NotePermissionHelper;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.NoteSizeLimitException;
import com.evernote.note.composer.NoteComposerException;
import com.evernote.note.composer.draft.DraftNoteEditor;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.DraftResourceLoader;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.NoteCreator;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.client.EvernoteService;
import com.evernote.util.NoteXmlParser;
import com.evernote.util.QuickSendNoteSaver;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import logging2.Logger2;
import app.image.Note;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.regex.Pattern;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class QuickSaveFragment extends NativeEditorNoteFragment {
    protected static final Logger2 LOG10 = Logger2.forClass(QuickSaveFragment.class);

    // Posts UI work (toasts, finishing the activity) from the upload thread.
    protected Handler handler = new Handler();
    /**
     * Title handed to the meta info by NewNoteCallback; createNoteFromIntent fills it from the
     * title or subject extra, the first non-empty text line, or the untitled-note string, in that
     * order.
     */
    protected String noteTitle = null;
    /** Where the shared content came from (the SOURCE_URL extra, the intent's data, or a shared link); put in the note's meta info. */
    protected String mSourceUrl;
    /**
     * Read from the NOTIFY extra (true when absent) in startSilentUpload; when false, a successful
     * save shows no toast.
     */
    protected boolean notifyOnSave = true;
    /**
     * Comes from the KEY_MANUAL_UPLOAD fragment argument; when true, onCreate does not start the
     * upload by itself.
     */
    private boolean manualUpload;
    /** Set once the silent upload has been started (from onCreate or after a login). */
    protected boolean initDone;

    /** The service's rule for note titles: 1 to 255 characters, no controls or line breaks, no blank at either end. */
    private static final Pattern TITLE_PATTERN =
            Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

    /**
     * Base draft callback for the new-note and update paths. The draft pulls body text, tags,
     * resources and the ENML uri from the launching intent and reports the outcome to
     * onSaveFinished, while subclasses supply only fillMetaInfo.
     */
    abstract class SaveCallback extends NoteDraftCallback {

        private final Intent intent;

        /**
         * Snapshot of the intent's extras taken at construction; createNoteFromIntent and
         * updateNoteFromIntent return early when the intent has none, so it is non-null on those
         * paths.
         */
        protected final Bundle extras;

        protected SaveCallback(final Intent intent) {
            this.intent = intent;
            extras = intent.getExtras();
        }

        @Override
        public final void onSaveStarted() {
            //no-op
        }

        @Override
        public final void onSaveFinished(final String errorMessage, final String noteGuid, final boolean success) {
            LOG10.debug("Quick_send::onSavemActivity.finish()::" + errorMessage, null);
            // The outcome is handled on the handler's thread. If the fragment is detached by then,
            // no result is set and the activity is not finished here.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    // An empty or null error message means success; the result intent returns the
                    // new note's guid and echoes the caller's NOTEAPPDATA_VALUE extra back.
                    if (TextUtils.isEmpty(errorMessage)) {
                        NewNoteFragment.updateLaunchTime(mActivity.getApplicationContext());

                        if (notifyOnSave) {
                            // accountState is filled by createNoteFromIntent through
                            // loadAccountState; when non-empty it is formatted into the
                            // saving_note_in_notebook message.
                            if (!TextUtils.isEmpty(accountState)) {
                                final ToastUtils.Builder toastInfo = new ToastUtils.Builder(getAppContext().getResources()
                                        .getString(R.string.saving_note_in_notebook, accountState), Toast.LENGTH_LONG);
                                toastInfo.build();
                                toastInfo.show();
                            } else {
                                final ToastUtils.Builder toastInfo = new ToastUtils.Builder(R.string.saving_note,
                                        Toast.LENGTH_LONG);
                                toastInfo.build();
                                toastInfo.show();
                            }
                        }

                        final Intent returnIntent = new Intent();
                        returnIntent.putExtra("note_guid", noteGuid);
                        returnIntent.putExtra("NOTEAPPDATA_VALUE",
                                extras.getString("NOTEAPPDATA_VALUE"));
                        LOG10.debug("Quick send save successful", null);
                        mActivity.setResult(Activity.RESULT_OK, returnIntent);
                    } else {
                        ToastUtils.show(R.string.create_error, 0, 0);
                        LOG10.error("Quick send save failed with error " + errorMessage, null);
                        mActivity.setResult(Activity.RESULT_CANCELED);
                    }

                    // Success and failure both release the draft under draftLock before finishing,
                    // so no draft is kept after the activity closes.
                    synchronized (draftLock) {
                        replaceDraft(null);
                    }
                    mActivity.finish();
                }
            });
        }

        @Override
        public final String getContent() {
            // A missing EXTRA_TEXT becomes an empty string, so the composer always receives text.
            final CharSequence text = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
            return RichTextComposer.toNoteContent(text == null ? "" : text);
        }

        @Override
        public final int getSourceType(Note note) {
            return 3;
        }

        @Override
        public final boolean isSilent() {
            return true;
        }

        @Override
        public final List<String> getTags() {
            // Null when the intent carries no TAG_NAME_LIST extra.
            return intent.getStringArrayListExtra("TAG_NAME_LIST");
        }

        @Override
        public final List<DraftResource> getDraftResources() {
            // Resources are read from the extras snapshot taken in the constructor, not from the
            // live intent.
            return getSharedResources(extras);
        }

        @Override
        public final boolean isQuickSend() {
            return true;
        }

        @Override
        public final Uri getEnmlUri() {
            return NewNoteFragment.getEnmlUri(extras);
        }

        @Override
        public final void onDraftModeChanged(boolean isDraft) {
        }

        @Override
        public final void onMetaInfoLoaded(MetaInfo metaInfo) {
        }

    }

    protected boolean canShowTutorial() {
        return false;
    }

    /**
     * Imports the ENEX files referenced by the incoming intent and requests a sync.
     *
     * @param intent the intent pointing to the uri we're importing
     */
    private void saveEnexFromIntent(Intent intent) {
        // Called on the upload thread. When storage access is denied, the method returns without
        // setting a result or finishing the activity.
        if (needsStoragePermission(intent)) {
            PermissionHelper.PermissionResult r = PermissionExplanationActivity.awaitPermission(
                    mActivity, Permission.STORAGE,
                    PermissionExplanationActivity.ExplanationType.STORAGE_REQUIRED);
            if (r != PermissionHelper.PermissionResult.GRANTED) {
                LOG10.debug("Missing read permission for intent " + intent, null);
                return;
            }
        }
        setIsNewNote(true);

        // The source is taken from the intent data first, then from a single EXTRA_STREAM uri, and
        // only when both are absent from an EXTRA_STREAM list.
        Uri uri = intent.getData();

        if (uri == null) {
            uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
        }

        // With no uri at all nothing is imported and imported stays true, so a sync is still
        // requested and RESULT_OK is returned.
        boolean imported = true;
        if (uri != null) {
            imported = importEnexFile(uri);
        } else {
            ArrayList<Uri> uris = intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            if (uris != null) {
                for (Uri moreUri : uris) {
                    // The compound &= evaluates the call every time, so a false from one file does
                    // not skip the rest: results true, false, true end as false after three
                    // attempts.
                    imported &= importEnexFile(moreUri);
                }
            }
        }
        // A file that failed is reported once every file was tried.
        if (!imported) {
            // The exception is caught in startSilentUpload, which shows the error toast, drops the
            // draft and finishes the activity; no sync is requested.
            throw new IllegalStateException("ENEX import failed");
        }

        SyncService.requestSync(getAppContext(), new SyncService.SyncOptions(false, SyncService.SyncOptionSource.BY_APP_IMP),
                "saveENEX," + getClass().getName());
        mActivity.setResult(Activity.RESULT_OK);
        if (mActivity != null) {
            mActivity.finish();
        }
    }

    /**
     * Handle silent upload that swaps a resource of a note for a replacement image
     *
     * @param intent the swap silent upload intent, requires the "note_guid" extra with the guid of the note, an
     *               "original_uri" extra with the resource to replace and a "replacement_uri" extra with the new content.
     */
    private void swapResourceFromIntent(Intent intent) throws Exception {
        final String guid = intent.getStringExtra("note_guid");

        final Parcelable replacedUri = intent.getParcelableExtra("original_uri");
        // An extra that is missing or not a Uri becomes null and sends the request to the cancel
        // branch below.
        final Uri originalUri = replacedUri instanceof Uri ? (Uri) replacedUri : null;

        final Parcelable replacementUri = intent.getParcelableExtra("replacement_uri");
        final Uri newUri = replacementUri instanceof Uri ? (Uri) replacementUri : null;

        LOG10.debug("swap resource request with note: " + guid + ", original uri: " + originalUri
                + ", image to replace uri: " + newUri, null);
        if (originalUri != null && newUri != null) {
            try {
                String result = DraftResourceLoader.swapResource(guid, notebookGuid, originalUri, newUri,
                        isLinkedNote(), mActivity, getAccount().getAccountInfo());

                Uri originalReplacedFileUri = Uri.parse(result);
                LOG10.debug("swapped resource and got result: " + result, null);
                // The note guid after the swap is read as the second path segment of the returned
                // uri: for a path /a/b/c the segments are a, b and c, and b is taken.
                String noteGuidAfterSwap = originalReplacedFileUri.getPathSegments().get(1);
                LOG10.debug("note guid after swap: " + noteGuidAfterSwap, null);
                Intent resultIntent = new Intent();
                resultIntent.setDataAndType(originalReplacedFileUri, "image/*");
                // The caller receives the swapped file uri both as the data and as the
                // updated_resource_uri extra, with read access granted on it.
                resultIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                resultIntent.putExtra("updated_resource_uri", originalReplacedFileUri);
                resultIntent.putExtra("guid", noteGuidAfterSwap);
                mActivity.setResult(Activity.RESULT_OK, resultIntent);

            } catch (IOException ex) {
                // An IO failure is only logged: no result is set here, and the activity still
                // finishes through the finally block.
                LOG10.error("startSilentUpload() swap resource IO Exception: ", ex);
            } catch (NoteComposerException ex) {
                LOG10.error("note size requires premium,", ex);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAttachedToActivity()) {
                            return;
                        }
                        ToastUtils.show(R.string.note_size_exceeded, 0, 0);
                    }
                });
                mActivity.setResult(Activity.RESULT_CANCELED);
            } catch (NoteSizeLimitException ex) {
                LOG10.error("note size would exceed max length,", ex);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAttachedToActivity()) {
                            return;
                        }
                        ToastUtils.show(R.string.note_size_exceeded, 0, 0);
                    }
                });
                mActivity.setResult(Activity.RESULT_CANCELED);
            } finally {
                // Every outcome of the swap attempt, including an exception that escapes to
                // startSilentUpload, posts finishActivity to the handler.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finishActivity();
                    }
                });
            }
        } else {
            LOG10.error("requires both the original uri and the uri to swap with.", null);
            mActivity.setResult(Activity.RESULT_CANCELED);
            finishActivity();
        }
    }

    /**
     * Returns true for a null uri so that it does not fail the batch. Any exception while opening
     * or parsing is logged and turned into false, and the stream is closed in either case.
     */
    private boolean importEnexFile(Uri uri) {
        if (uri == null) {
            LOG10.debug("Uri to enex file was null", null);
            return true;
        }

        InputStream is = null;
        try {
            ContentResolver resolver = getAppContext().getContentResolver();
            is = resolver.openInputStream(uri);
            // Parsed notes are saved through QuickSendNoteSaver into the notebook held in
            // notebookGuid.
            QuickSendNoteSaver saver = new QuickSendNoteSaver(getAppContext(), getAccount(), null, notebookGuid, null, null);
            NoteXmlParser parser = new NoteXmlParser(false, false, null);
            parser.parseNote("", is, saver);
            return true;
        } catch (Exception ex) {
            LOG10.error(ex.toString(), ex);
            return false;
        } finally {
            IoUtil.close(is);
        }
    }

    private void createNoteFromIntent(Intent intent) throws Exception {
        LOG10.debug("startSilentUpload(): createNewNote()", null);
        setIsNewNote(true);

        if (intent.getExtras() == null) {
            mActivity.setResult(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }

        // Storage permission is asked for when either the uris granted through the intent or the
        // ENML uri from the extras need it; a denial cancels the upload.
        boolean enexUriHasStorageAccess =
                UriPermissionChecker.requiresStorageForIntent(getAppContext(), intent, Intent.FLAG_GRANT_READ_URI_PERMISSION) ||
                        UriPermissionChecker.requiresStorageForUri(getAppContext(), NewNoteFragment.getEnmlUri(intent.getExtras()),
                                Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (enexUriHasStorageAccess) {
            PermissionHelper.PermissionResult r = PermissionExplanationActivity.awaitPermission(
                    mActivity, Permission.STORAGE,
                    PermissionExplanationActivity.ExplanationType.STORAGE_ATTACHMENT);
            if (r != PermissionHelper.PermissionResult.GRANTED) {
                LOG10.error("Storage permission denied, cancel silent upload", null);
                mActivity.setResult(Activity.RESULT_CANCELED);
                finishActivity();
                return;
            }
        }

        SaveCallback saveCallback = new NewNoteCallback(this, intent, intent);

        // A fresh random guid is set before the draft is created, since NoteCreator receives it
        // through getNoteGuid2().
        setGuid(Evernote.randomUuid());

        replaceDraft(new NoteCreator(mActivity.getApplicationContext(), getNoteGuid2(),
                notebookGuid, isLinkedNote(), true, saveCallback, getAccount()));

        // NewNoteCallback.fillMetaInfo reads mSourceUrl, noteTitle, reminder and notebookGuid from
        // this fragment, and all of them are set below, before draft.saveDone() at the end.
        mSourceUrl = intent.getStringExtra("SOURCE_URL");
        if (TextUtils.isEmpty(mSourceUrl)) {
            mSourceUrl = intent.getDataString();
        }

        noteTitle = intent.getStringExtra(Intent.EXTRA_TITLE);
        if (TextUtils.isEmpty(noteTitle)) {
            // fall back to the subject
            noteTitle = intent.getStringExtra(Intent.EXTRA_SUBJECT);
        }

        if (!TextUtils.isEmpty(noteTitle)) {
            noteTitle = noteTitle.trim();
        }
        // A title that still breaks TITLE_PATTERN after trimming, such as one holding a line break
        // or longer than 255 characters, is dropped so the body text can supply one.
        if (TextUtils.isEmpty(noteTitle) || !TITLE_PATTERN.matcher(noteTitle).matches()) {
            noteTitle = null;
        }

        CharSequence content = intent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        if (content != null && content.length() > 0) {
            // Check if it's a URL
            if (TextUtils.isEmpty(mSourceUrl) && content.length() <= (1 << 7)) {
                try {
                    URI parsedUri = URI.create(content.toString());
                    if (parsedUri.isAbsolute() && !parsedUri.isOpaque()) {
                        mSourceUrl = parsedUri.toString();
                    }
                } catch (Exception ex) {
                }
            }
            if (TextUtils.isEmpty(noteTitle)) {
                int startIndex = -1;
                int endIndex;
                String text = content.toString();
                // The loop skips leading empty lines, since each pass moves startIndex on by one
                // and stops at the first line that is not empty. For "\n\nHello\nWorld" the passes
                // give 0/0, 1/1, then 2/7, so the title is "Hello".
                do {
                    startIndex++;
                    endIndex = text.indexOf('\n', startIndex);
                    LOG10.debug("*** found index" +
                            " startIndex:" + startIndex +
                            " endIndex:" + endIndex, null);
                } while (startIndex == endIndex && endIndex >= 0);
                // No newline after startIndex means the line runs to the end of the text. Text
                // made only of newlines, e.g. two, ends with start 2 and end 2, which gives an
                // empty title and later the untitled-note string.
                if (endIndex < 0) {
                    endIndex = content.length();
                    LOG10.debug("*** overriding endIndex ***" +
                            " startIndex:" + startIndex +
                            " endIndex:" + endIndex, null);
                }
                content = content.subSequence(startIndex, endIndex);
                // content is only a local copy, and the note body still comes from EXTRA_TEXT in
                // getContent, so cutting it here does not shorten the note. At most the first 80
                // characters of the line become the title.
                noteTitle = content.toString().substring(0, Math.min(content.length(), 80));
            }
            if (!TextUtils.isEmpty(noteTitle)) {
                // After trimming, each whitespace character, tabs included, becomes a single
                // space.
                noteTitle = noteTitle.trim().replaceAll("\\s", " ");
            }
        }

        // A zero or absent REMINDER_ORDER or REMINDER_TIME extra leaves that part of the reminder
        // unset; other values are taken as epoch milliseconds for Date.
        long orderTime = intent.getLongExtra("REMINDER_ORDER", 0);
        if (orderTime != 0) {
            reminder.setTaskOrder(new Date(orderTime));
        }

        long dueDate = intent.getLongExtra("REMINDER_TIME", 0);
        if (dueDate != 0) {
            reminder.setDueDate(new Date(dueDate));
        }

        // An empty title, or one that fails TITLE_PATTERN at this point, is replaced with the
        // untitled-note string, so the note always gets a title.
        if (TextUtils.isEmpty(noteTitle) || !TITLE_PATTERN.matcher(noteTitle).matches()) {
            noteTitle = mActivity.getString(R.string.untitled_note);
        }

        // notebookGuid may be replaced by the updated guid looked up for it. NoteCreator above got
        // the older value, while fillMetaInfo reads the field and so sees the update.
        String verifiedGuid = EvernoteService.getUpdatedGuid(getAccount(), notebookGuid, 0);
        if (!TextUtils.equals(notebookGuid, verifiedGuid)) {
            MiscUtils.appendAndLog(new StringBuilder("createNewNote(): Updating notebookGuid to "), notebookGuid,
                    LOG10, null);
            notebookGuid = verifiedGuid;
        }

        // accountState feeds the success toast in onSaveFinished.
        accountState = loadAccountState(getAccount());

        // The activity result and finishing for this path are left to SaveCallback.onSaveFinished.
        draft.saveDone();
    }

    private void updateNoteFromIntent(Intent intent) throws Exception {
        if (intent.getExtras() == null) {
            mActivity.setResult(Activity.RESULT_CANCELED);
            finishActivity();
            return;
        }
        String noteGuid = intent.getStringExtra("note_guid");
        SaveCallback saveCallback = new UpdateNoteCallback(this, intent, intent);
        // The editor opens the existing note by its guid. notebookGuid is then taken from that
        // note, so UpdateNoteCallback writes the note's own notebook back into the meta info.
        replaceDraft(new DraftNoteEditor(mActivity.getApplicationContext(), noteGuid,
                notebookGuid, isLinkedNote(), saveCallback, getAccount()));
        notebookGuid = draft.getDraftNote().getNotebookGuid();
        draft.saveDone();
    }

    public boolean handleSilentUpload() {

        final Intent intent = mActivity.getIntent();
        LOG10.debug("handleSilentUpload()", null);
        // The lower-case linked_notebook_guid extra is also copied under the upper-case
        // LINKED_NOTEBOOK_GUID key.
        if (intent.hasExtra("linked_notebook_guid")) {
            intent.putExtra("LINKED_NOTEBOOK_GUID", intent.getStringExtra("linked_notebook_guid"));
        }
        // initDone is set before the checks, so it is true even while login or sync is still
        // pending.
        initDone = true;

        // When login is not yet satisfied, or the account has not synced, the method returns true
        // without starting the upload; onActiveAccountChanged can call it again. Every path
        // returns true.
        if (!LoginHelper.isLoginSatisfied(mActivity, 104,
                mActivity.isInvokefromThirdParty(), mActivity.getIntent())) {
            LOG10.debug("handleSilentUpload() - login pending", null);
            return true;
        }

        if (!continueInitAfterLoginCheck()) {
            LOG10.debug("handleSilentUpload() - not synced yet, can't continue", null);
            return true;
        }

        if (intent.getBooleanExtra("FULL_SCREEN", false)) {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        } else {
            mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The upload work, including waiting for permission answers, runs on a new thread; toasts
        // and results for a save come back through handler.
        new Thread(new Runnable() {
            @Override
            public void run() {
                startSilentUpload(intent);
            }
        }).start();

        return true;
    }

    @WorkerThread
    protected void startSilentUpload(Intent intent) {
        try {
            final String mimeType = intent.getType();
            LOG10.debug("startSilentUpload() with mime: " + mimeType, null);

            final String guid = intent.getStringExtra("note_guid");
            final boolean isUpdate = "com.obnevio.action.SWAP_RESOURCE".equals(intent.getAction()) ||
                    "com.obnevio.action.UPDATE_NOTE".equals(intent.getAction());
            // An update needs the right to change the note's content (a shared note may deny it).
            if (isUpdate && NotePermissionHelper.getNotePermissions(getAccount(), guid).noUpdateContent) {
                ToastUtils.show(R.string.note_not_editable, Toast.LENGTH_LONG, 0);
                discardUnsavedNoteAndExit();
                finishActivity();
                return;
            }

            this.notifyOnSave = intent.getBooleanExtra("NOTIFY", true);

            // The ENEX MIME type is tested first, so an ENEX intent is imported whatever its
            // action. Otherwise the action chooses the path, and an action matching none of these
            // does nothing.
            if ("application/enex".equals(mimeType)) {
                Tracker.trackEvent("internal_android_show", "QSvFrag", "/enex", 0L);
                saveEnexFromIntent(intent);

            } else if ("com.obnevio.action.SWAP_RESOURCE".equals(intent.getAction())) {
                Tracker.trackEvent("internal_android_show", "QSvFrag", "/swapRes", 0L);
                swapResourceFromIntent(intent);
            } else if ("com.obnevio.action.CREATE_NEW_NOTE".equals(intent.getAction())) {
                Tracker.trackEvent("internal_android_show", "QSvFrag", "/newnote", 0L);
                createNoteFromIntent(intent);

            } else if ("com.obnevio.action.UPDATE_NOTE".equals(intent.getAction())) {
                Tracker.trackEvent("internal_android_show", "QSvFrag", "/updatenote", 0L);
                updateNoteFromIntent(intent);

            } else if ("com.obnevio.action.DELETE_NOTE".equals(intent.getAction())) {
                Tracker.trackEvent("internal_android_show", "QSvFrag", "/delete", 0L);
            }
        } catch (Exception ex) {
            // Any exception from these paths, including a failed ENEX import, ends here with an
            // error toast, a dropped draft and a finished activity.
            LOG10.error("startSilentUpload()::Failed", ex);
            ToastUtils.show(R.string.create_error, 0, 0);
            discardUnsavedNoteAndExit();
            finishActivity();
        }
    }

    /**
     * The silent upload goes on only once the account has synced (its USN changed at least once),
     * so the notebook the note is saved into is known.
     */
    private boolean continueInitAfterLoginCheck() {
        Account2 account = getAccount();
        return account.isUsable() && account.getAccountInfo().getLastUsnChange() > 0;
    }

    /** Drops the draft being written, unsaved changes included (the caller then finishes the screen). */
    private void discardUnsavedNoteAndExit() {
        synchronized (draftLock) {
            replaceDraft(null);
        }
    }

    @Override
    public void finishActivity() {
        mActivity.finish();
    }

    @Override
    public void onActiveAccountChanged(@NonNull Account2 newActivateAccount) {
        // An active account restarts the silent upload; otherwise any draft is dropped and the
        // activity is finished.
        if (newActivateAccount.isActive()) {
            handleSilentUpload();
        } else {
            discardUnsavedNoteAndExit();
            finishActivity();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle arg = getArguments();
        if (arg != null) {
            manualUpload = arg.getBoolean("KEY_MANUAL_UPLOAD", false);
        }

        initDone = true;
        // A restored fragment (non-null savedInstanceState) or a manual upload does not start the
        // upload here.
        if (savedInstanceState == null && !manualUpload) {
            handleSilentUpload();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returning no view leaves the fragment without a visible layout.
        return null;
    }
}
