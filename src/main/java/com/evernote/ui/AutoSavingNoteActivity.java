/*
 * Abstract base for a quick-note editor that keeps an unfinished note across stops and saves it
 * through a background job. onCreate picks the target notebook from the launching intent and
 * records it in savedNotebookGuid, which also keys the QuickNotePreferences draft slot. onStart
 * posts restoreLastSavedNote, which reapplies a draft stored within the last three hours if it
 * still matches the stored note. onStop calls saveNoteWithOptions, which persists the draft,
 * schedules an "ENOperationJob" and registers noteSavedReceiver so the resulting note guid is
 * recorded for later updates. Subclasses supply and display the note values through the abstract
 * methods, and ReminderDialogActivity instances skip every draft-persistence step.
 */
package com.evernote.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.AppPrefs;
import com.evernote.Evernote;
import com.evernote.android.job.JobRequest;
import com.evernote.asynctask.CallableTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account2;
import com.evernote.client.AccountManager2;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.ReminderDialogActivity;
import com.evernote.preferences.QuickNotePreferences;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.AccountUtils;
import com.evernote.util.ActivityUtils;
import com.evernote.util.DialogFactory;
import com.evernote.util.DrawableUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.evernote.util.WidgetTracker;
import com.obnevio.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import draft.EditorDraftSource;
import rx.android.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.internal.operators.completable.CompletableFromAction;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import logging2.Logger2;
import com.evernote.MiscUtils;

/**
 * Subclasses must implement the five abstract members; everything else here coordinates the shared
 * notebook fields and the savingAndFinishing flag across lifecycle callbacks.
 */
public abstract class AutoSavingNoteActivity extends EvernoteFragmentActivity {

    protected static final Logger2 log = Logger2.forTag("AutoSavingNoteActivity");
    /**
     * Read once when the class loads; it gates only the extra debug logging below.
     */
    protected static final boolean isDebug = !buildinfo.BuildInfo.getInstance(Evernote.getAppContext()).isReleaseBuild();

    /**
     * Accepts 1 to 255 characters whose first and last are neither control nor separator
     * characters, with up to 253 middle characters that may include spaces but not control, line
     * or paragraph separators. "My note" matches, "a\nb" fails on the control character, and a
     * 256-character title fails on length; saveNoteWithOptions replaces any non-matching title
     * with the untitled string.
     */
    protected static final Pattern titlePattern = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");
    /**
     * Three hours, i.e. 10,800,000 ms; a stored draft older than this is discarded instead of
     * restored.
     */
    private static final long staleNoteMillis = TimeUnit.HOURS.toMillis(3L);

    /**
     * Dialog ids go to betterShowDialog and come back through buildDialog.
     */
    private static final int DIALOG_CONFIRM_QUIT_ID = 1;
    private static final int DIALOG_SHOW_SUCCESS_CALLBACK = 3;
    /**
     * Request code for the notebook picker, matched in onActivityResult.
     */
    private static final int QUICK_NOTE_NOTEBOOK_PICKER = 2201;

    /**
     * True while a save or discard is under way; it stops onStop from saving again and makes
     * saveNoteWithOptions return early on re-entry. onResume resets it.
     */
    protected boolean savingAndFinishing = false;
    /**
     * Notebook chosen at launch; getPrefsKey builds the draft key from it and clearNoteValues
     * returns the editor to it, so picking another notebook later does not move the draft slot.
     */
    protected String savedNotebookGuid;
    protected boolean savedLinked;
    /**
     * Current target notebook, changed by the picker, by a restored draft and by the save
     * broadcast; linkedNotebook decides which extra key carries it.
     */
    public String notebookGuid;
    protected String notebookTitle;
    public boolean linkedNotebook = false;
    public boolean businessNotebook = false;
    /**
     * Recomputed by refreshNotebookState and after a picker result.
     */
    protected boolean writableNotebook;
    protected boolean launchedFromWidget;
    protected boolean fromNotificationWidget;
    /**
     * While true, onStart does not restore the stored draft; set in onActivityResult and cleared
     * in onResume and after the writable check.
     */
    protected boolean pickingNotebook = false;
    /**
     * Taken from the launching intent; when non-null, handleCloseRequest shows a confirmation
     * dialog before saving.
     */
    protected String successDialogBody;
    protected String velviTraGuid;
    protected String velviTraNotebookGuid;
    protected ProgressDialog progressDialog;

    /**
     * getCurrentNoteState reads the editor into a QuickNoteValues and applyNoteState writes one
     * back; both must use the keys from getNoteFields so that saved and loaded drafts compare
     * field by field.
     */
    protected abstract QuickNotePreferences.QuickNoteValues getCurrentNoteState();
    protected abstract boolean isNoteEmpty();
    protected abstract void applyNoteState(QuickNotePreferences.QuickNoteValues vals);
    protected abstract void refreshViews();
    protected abstract QuickNotePreferences.QuickNoteKey[] getNoteFields();

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public boolean isListeningToAccountChanges() {
        return false;
    }

    /**
     * Checks the activity's notebook still exists for its kind; if not, asks
     * EvernoteService.getUpdatedGuid for a replacement and checks that, and if it is also missing
     * falls back to the account's default notebook. It then fills title, business and writable
     * flags and returns true when the guid or title changed. It is static and takes the activity
     * so it can run from the background task in refreshNotebookInBackground.
     */
    static boolean refreshNotebookState(AutoSavingNoteActivity activity) {

        // Kept only to compute the changed/unchanged result at the end.
        String oldNotebookGuid = activity.notebookGuid;
        String oldNotebookName = activity.notebookTitle;

        if (activity.notebookGuid != null) {
            if (activity.linkedNotebook) {
                if (!activity.getAccount().notebooks().notebookExists(activity.notebookGuid, true)) {
                    activity.notebookGuid = EvernoteService.getUpdatedGuid(activity.getAccount(), activity.notebookGuid, 0);

                    // Linked notebooks are rechecked with linkedNotebookExists after the guid
                    // update, while personal notebooks are rechecked with notebookExists.
                    if (!activity.getAccount().notebooks().linkedNotebookExists(activity.notebookGuid)) {
                        activity.notebookGuid = null;
                    }
                }

            } else {
                if (!activity.getAccount().notebooks().notebookExists(activity.notebookGuid, false)) {
                    activity.notebookGuid = EvernoteService.getUpdatedGuid(activity.getAccount(), activity.notebookGuid, 0);

                    if (!activity.getAccount().notebooks().notebookExists(activity.notebookGuid, false)) {
                        activity.notebookGuid = null;
                    }
                }
            }

        }

        // Reached when no guid was given or neither the original nor the updated guid exists.
        if (activity.notebookGuid == null) {
            if (!activity.getAccount().isLoggedIn()) {
                log.error("QuickReminderActivity:User not signed in", null);
                // A signed-out account has no default notebook, so this throws instead of
                // continuing with a null guid.
                throw new IllegalStateException("QuickReminderActivity:User not signed in");
            }
            activity.notebookGuid = activity.getAccount().getInfo().getDefaultNotebookGuid();
            // The fallback default is always treated as a personal notebook here.
            activity.linkedNotebook = false;
        }

        // The title is loaded only when a subclass overrides shouldLoadNotebookTitle to return
        // true; otherwise it becomes null.
        if (activity.linkedNotebook) {
            activity.notebookTitle = activity.shouldLoadNotebookTitle() ? activity.getAccount().notebooks().getNotebookNameOrShareName(activity
                    .notebookGuid, true) : null;
            activity.businessNotebook = activity.getAccount().notebooks().isBusinessNotebook(activity.notebookGuid);
        } else {
            activity.notebookTitle = activity.shouldLoadNotebookTitle() ? activity.getAccount().notebooks().getNotebookNameOrShareName(activity
                    .notebookGuid, false) : null;
            activity.businessNotebook = false;
        }
        activity.writableNotebook = activity.getAccount().notebooks().isNotebookWritable(activity.notebookGuid, activity.linkedNotebook);

        // TextUtils.equals treats two nulls as equal, so an unset title that stays unset does not
        // count as a change.
        return !TextUtils.equals(oldNotebookGuid, activity.notebookGuid) || !TextUtils.equals(oldNotebookName,
                activity.notebookTitle);
    }

    /**
     * Empties the editor by applying a fresh QuickNoteValues and returns to the launch notebook.
     * When the flag is true and the intent carries WIDGET_TYPE, it also records a widget tracking
     * event.
     */
    final void clearNoteValues(boolean bEmitNewNoteTrackerEvent) {

        if (isDebug) {
            log.debug("clearNoteValues - bEmitNewNoteTrackerEvent = " + bEmitNewNoteTrackerEvent, null);
        }

        applyNoteState(new QuickNotePreferences.QuickNoteValues());

        // The cached title is kept only when the launch notebook equals the current one, so a
        // title never outlives a notebook switch.
        if (savedNotebookGuid == null || !savedNotebookGuid.equals(notebookGuid)) {
            notebookTitle = null;
        }
        notebookGuid = savedNotebookGuid;
        linkedNotebook = savedLinked;
        refreshViews();

        if (bEmitNewNoteTrackerEvent) {
            Intent intent = getIntent();
            if (null != intent && intent.hasExtra("WIDGET_TYPE")) {
                WidgetTracker.track(intent);
            }
        }
    }

    /**
     * Wipes the stored draft for this activity's key, except for ReminderDialogActivity, which
     * never stores one. A null argument means the prefs are opened here; if
     * QuickNotePreferences.create also returns null, nothing is cleared.
     */
    private void clearPersistence(QuickNotePreferences prefs) {
        if (isDebug) {
            log.debug("clearPersistence()", null);
        }
        if (this instanceof ReminderDialogActivity) return;

        if (prefs == null) {
            prefs = QuickNotePreferences.create(getPrefsKey());
        }
        if (prefs != null) {
            if (isDebug) {
                log.debug("clearPersistence() call prefs.resetAllData()", null);
            }
            prefs.resetAllData();
        }
    }

    /**
     * Shows a cancellable progress dialog, runs refreshNotebookState on a background task, then on
     * completion reports a failure toast when an exception was thrown or the notebook guid or
     * title ended up null, dismisses the dialog and posts an AutoSaveRunnable to mHandler.
     */
    protected void refreshNotebookInBackground() {

        GenericAsyncTask task = new GenericAsyncTask<>(
                new CallableTask() {

                    @Override
                    public Object call() throws Exception {
                            return refreshNotebookState(AutoSavingNoteActivity.this);
                    }

                    @Override
                    public void onPreExecute() {
                        // Callbacks check isFinishing first because the activity may have been
                        // finished, for example by cancelling the dialog, while the task ran.
                        if (isFinishing()) {
                            return;
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onPostExecute(Exception exception, Object result) {
                        if (isFinishing()) {
                            log.debug("QuickReminderActivity:Activity has "
                                    + "finished before nb aync task", null);
                            return;
                        }
                        if (exception != null || notebookGuid == null || notebookTitle == null) {
                            log.error(exception, null);
                            ToastUtils.show(R.string.operation_failed, 1, 0);
                        }
                        progressDialog.dismiss();

                        mHandler.post(new AutoSaveRunnable(AutoSavingNoteActivity.this));
                    }
                }
        );

        // The dialog is built before execute so the task callbacks find a non-null progressDialog.
        progressDialog = new ProgressDialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setMessage(getString(R.string.processing));
        progressDialog.setCancelable(true);
        // Cancelling the wait closes the whole editor rather than leaving it with an unresolved
        // notebook.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        progressDialog.show();
        task.execute(null);
    }

    /**
     * Sets savingAndFinishing before finish so the following onStop does not save the note it is
     * meant to discard.
     */
    protected void finishAndDiscard() {
        savingAndFinishing = true;
        if (!(this instanceof ReminderDialogActivity))
            clearPersistence(null);
        finish();
    }

    /**
     * One draft slot per launch notebook and subclass, e.g. guid "abc" in class com.x.Quick gives
     * "abc__com.x.Quick". A null savedNotebookGuid is concatenated as the text "null".
     */
    protected String getPrefsKey() {
        return savedNotebookGuid + "__" + getClass().getName();
    }

    /**
     * An empty note finishes at once, and the later onStop save finds it empty and clears the
     * stored draft; a non-empty note asks for confirmation, and confirming discards it through
     * finishAndDiscard.
     */
    public void handleBackPress() {
        if (isNoteEmpty()) {
            finish();
        } else {
            betterShowDialog(DIALOG_CONFIRM_QUIT_ID);
        }
    }

    /**
     * Without a success message this saves, clears the draft and finishes in one step; with one,
     * the dialog's button triggers the same save.
     */
    public void handleCloseRequest() {
        if (this.successDialogBody != null) {
            betterShowDialog(DIALOG_SHOW_SUCCESS_CALLBACK);
        } else {
            saveNoteWithOptions(true, true);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Every later step reads extras from this intent, so a missing intent ends the activity
        // with a failure toast.
        Intent intent = getIntent();

        if (intent == null) {
            log.error("QuickNoteActivity:intent is null", null);
            ToastUtils.show(R.string.operation_failed, 1, 0);
            finish();
            return;
        }


        // This action only turns the quick-note notification off, updating the preference and the
        // notification, and finishes without showing the editor.
        if ("ACTION_DISABLE_NOTIFICATION_WIDGET".equals(intent.getAction())) {
            Tracker.trackEvent("notification", "quick_note_widget", "dismissed", 0L);
            AppPrefs.quickNoteNotification.setValue(Boolean.FALSE);
            NotificationUtil.setQuickNoteNotification(this, false);
            finish();
            return;
        }

        // In multi-window mode the decor view takes focus before its children.
        if (ActivityUtils.isInMultiWindow(this)) {
            getWindow().getDecorView().setFocusableInTouchMode(true);
            ((ViewGroup) getWindow().getDecorView()).setDescendantFocusability(ViewGroup
                    .FOCUS_BEFORE_DESCENDANTS);
        }

        String widgetTypeName = intent.getStringExtra("WIDGET_TYPE");
        // Any non-empty WIDGET_TYPE extra counts as a widget launch.
        launchedFromWidget = !TextUtils.isEmpty(widgetTypeName);
        fromNotificationWidget = "ACTION_START_QUICKNOTE_FROM_NOTIFICATION_WIDGET".equals(intent.getAction());

        // Notebook resolution order: widget extras, then a LINKED_NOTEBOOK_GUID extra, then a
        // NOTEBOOK_GUID extra, then the account default, which is marked linked when the account
        // info says so. The assignments inside the conditions store the extra even when it turns
        // out empty.
        if (launchedFromWidget) {
            notebookGuid = DrawableUtil.getNotebookGuid(intent);
            linkedNotebook = intent.hasExtra("LINKED_NOTEBOOK_GUID");
        } else if (!TextUtils.isEmpty(notebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID"))) {
            linkedNotebook = true;
        } else {
            // fall back to the account's default notebook
            if (TextUtils.isEmpty(notebookGuid = intent.getStringExtra("NOTEBOOK_GUID"))
                    && getAccount().getInfo() != null) {
                if (getAccount().getInfo().isDefaultNotebookLinked()) {
                    notebookGuid = getAccount().getInfo().getDefaultNotebookGuid();
                    linkedNotebook = true;
                } else {
                    notebookGuid = getAccount().getInfo().getDefaultNotebookGuid();
                    linkedNotebook = false;
                }
            }
            // These two extras are read only in the non-widget path without a linked-notebook
            // extra, and are later copied into the save job.
            velviTraGuid = intent.getStringExtra("EXTRA_CO_SPACE_ID");
            velviTraNotebookGuid = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
        }

        // Snapshot of the launch notebook used for the draft key and by clearNoteValues.
        savedNotebookGuid = notebookGuid;
        savedLinked = linkedNotebook;
        successDialogBody = intent.getStringExtra("EXTRA_DIALOG_BODY_ON_SUCCESS");

        // A fresh launch starts with an empty draft slot; only a re-created instance keeps the
        // draft stored under its key.
        if(savedInstanceState == null) {
            clearPersistence(null);
        }

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Handles back the same way as handleBackPress, and still passes the event on to super
        // afterwards.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (isNoteEmpty()) {
                    finish();
                } else {
                    betterShowDialog(DIALOG_CONFIRM_QUIT_ID);
                }
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clearing the flag lets a later save run after a save that did not finish the activity,
        // such as the saveNoteWithOptions(false, false) call from onStop.
        savingAndFinishing = false;
        pickingNotebook = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The restore is posted to mHandler so it runs after onStart returns; it is skipped for
        // reminder dialogs and while the notebook picker flow is active.
        if (!(this instanceof ReminderDialogActivity) && !pickingNotebook) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    restoreLastSavedNote();
                    DisplayUtils.clearNotification(AutoSavingNoteActivity.this, 2, true);
                }
            });
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen without an explicit close keeps the draft and schedules a save job,
        // but does not finish or clear the note.
        if (!savingAndFinishing && !(this instanceof ReminderDialogActivity)) {
            saveNoteWithOptions(false, false);
        }
    }

    /**
     * Hook for subclasses; when it returns false, refreshNotebookState leaves notebookTitle null.
     */
    protected boolean shouldLoadNotebookTitle() {
        return false;
    }

    /**
     * Restores a recent draft only when it still matches the stored note. Missing prefs blank the
     * editor, a stale draft is cleared, and otherwise a worker thread loads the stored note and
     * its draft text, then posts back to the UI thread to apply the draft or reset the editor.
     */
    protected void restoreLastSavedNote() {
        if (isDebug) {
            MiscUtils.appendAndLog(new StringBuilder("restoreLastSavedNoteIfApplied - isAutoSavingActivity() = "),
                    String.valueOf(!(this instanceof ReminderDialogActivity)), log, null);
        }
        if (this instanceof ReminderDialogActivity) return;
        QuickNotePreferences prefs = QuickNotePreferences.create(getPrefsKey());
        if (prefs == null) {
            log.warn("restoreTitleAndContentIfNeeded - prefs is "
                    + "null; setting title/content to blank strings", null);
            clearNoteValues(/*bEmitNewNoteTrackerEvent*/ false);
            return;
        }

        // Drafts older than staleNoteMillis are dropped together with their persisted data.
        if (!prefs.isSavedRecently(staleNoteMillis)) {
            if (isDebug) {
                log.debug("restoreLastSavedNoteIfApplied - inavlid prefs", null);
            }
            clearNoteValues(/*bEmitNewNoteTrackerEvent*/ true);
            clearPersistence(prefs);
            return;
        }

        // ensure ALL UI work is done on the UI thread!!
        final String saveNoteGuid = prefs.getNoteGuid();
        // Both values are read before the worker thread starts, so the thread works with one
        // snapshot of the prefs.
        final boolean saveNoteLinked = prefs.hasLinkedNotebookGuid();
        (new Thread() {

            /**
             * Loads the saved note from the database and compares it with the persisted state.
             * If they match, the persisted state is applied; otherwise the note is reset.
             */
            public void run() {

                NoteListCursor notesHelper = null;
                QuickNotePreferences.QuickNoteValues tempVals = new QuickNotePreferences.QuickNoteValues();
                String draftNotebookGuid;

                try {
                    // The stored guid is passed through getUpdatedGuid before the cursor is built
                    // from it.
                    String updatedGuid = EvernoteService.getUpdatedGuid(getAccount(), saveNoteGuid, 0);
                    if (isDebug)
                        log.debug("restoreTitleAndContentIfNeeded - saveNoteGuid = " + saveNoteGuid
                                + "; updatedGuid = " + updatedGuid, null);

                    notesHelper = NoteListCursor.createForPath(getAccount(), updatedGuid, saveNoteLinked);

                    if (isDebug) {
                        log.debug("onCreate - notesHelper.getCount() = " + notesHelper
                                .getCount(), null);
                    }

                    notesHelper.getSubtitle(0);

                    // The draft source supplies the note text and the notebook guid that the
                    // restored note is assigned to.
                    EditorDraftSource draftSource = new EditorDraftSource(AutoSavingNoteActivity.this,
                            notesHelper, false);
                    String text = draftSource.readText();

                    draftNotebookGuid = draftSource.getNotebookGuid();
                    Html.fromHtml(text
                            .replace("<?xml version=\"1.0\" encoding=\"UTF-8\"?><!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note style=\"word-wrap: break-word; -webkit-nbsp-mode: space; -webkit-line-break: after-white-space;\"><div>",
                                    "")
                            .replace("</div></en-note>", "")).toString();

                    // get the stored reminder date from notesHelper
                    Date dueDate = notesHelper.getReminder(0).getDueDate();
                    if (dueDate != null) {
                        dueDate.getTime();
                    }

                    // save values from db
                    tempVals.fillFromNote(getNoteFields(), notesHelper, draftSource);

                } catch (Exception exception) {
                    // Any failure reading the stored note posts an AutoSaveTask with true on the
                    // UI thread and skips the comparison.
                    log.error("onCreate - exception thrown restoring " + "title/body text: "
                            , exception);
                    // post back to the UI thread
                    mHandler.post(new AutoSaveTask(AutoSavingNoteActivity.this, /*clearNoteValues*/
                            true));
                    return;

                } finally {
                    if (notesHelper != null) {
                        // Runs on both the success and failure paths, so the cursor is reset even
                        // when the early return is taken.
                        notesHelper.reset();
                    }
                }
                // this must be declared as final so the runnable can keep references to it
                final QuickNotePreferences.QuickNoteValues savedValues = prefs.load
                        (getNoteFields());
                // matches compares only the getNoteFields keys of the stored draft and the
                // database values.
                final boolean matches = savedValues.matches(getNoteFields(), tempVals);
                final String restoredNotebookGuid = draftNotebookGuid;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Notebook fields are written on the UI thread before refreshNotebookState
                        // validates them and before the views are refreshed.
                        notebookGuid = restoredNotebookGuid;
                        linkedNotebook = saveNoteLinked;
                        refreshNotebookState(AutoSavingNoteActivity.this);
                        // A mismatch clears both the editor and the stored draft instead of
                        // showing values that differ from the stored note.
                        if (!matches) {
                            // reset fields
                            clearNoteValues(/*bEmitNewNoteTrackerEvent*/ true);
                            clearPersistence(null);
                        } else {
                            applyNoteState(savedValues);
                        }
                        refreshViews();
                    }
                });
            }
        }).start();
    }

    /**
     * Save the typed note, depending on the input options.
     * 1. If (note is empty) clear the persisted state and return immediately;
     * 2. If (closeNote) clear the persisted state, else persist the current note state;
     * 3. Schedule the job that saves the note.
     *
     * @param closeNote      - should we close/clear the note state (resets values after save)
     * @param finishActivity - should we finish() the activity after save / request to save
     */
    protected void saveNoteWithOptions(boolean closeNote, boolean finishActivity) {

        // Re-entry guard: onStop, close requests and dialog buttons can all call this, and only
        // the first call until onResume does the work.
        if (savingAndFinishing) {
            log.warn("saveNoteWithOptions(): mIsSavingAndFinishing=true", null);
            return;
        }

        if (isDebug) {
            MiscUtils.appendAndLog(new StringBuilder("saveNoteWithOptions - bCloseNote=").append(closeNote)
                    .append("; bFinishActivity=").append(finishActivity).append("; mIsSavingAndFinishing="), String.valueOf(savingAndFinishing), log, null);
        }
        // Set before the empty check, so even an empty-note call blocks the later onStop save.
        savingAndFinishing = true;

        if (isNoteEmpty()) {
            log.debug("saveNoteWithOptions - nothing to save; returning now", null);
            clearPersistence(null);
            if (finishActivity) {
                finish();
            }
            return;
        }

        QuickNotePreferences.QuickNoteValues vals = getCurrentNoteState();
        String titlePreSubst = vals.getString(QuickNotePreferences.QuickNoteKey.TITLE, "");
        if (titlePreSubst != null) {
            titlePreSubst = titlePreSubst.trim();
        }
        // An empty or non-matching title is replaced both in the job extras and in vals, so a
        // persisted draft keeps the substituted title. For example "   " trims to "" and becomes
        // the untitled string.
        if (TextUtils.isEmpty(titlePreSubst) == true || titlePattern.matcher(titlePreSubst).matches() == false) {
            titlePreSubst = this.getString(R.string.untitled_note);
            vals.putValue(QuickNotePreferences.QuickNoteKey.TITLE, titlePreSubst);
        }

        String noteGuid = null;
        QuickNotePreferences prefs;
        // Reminder dialogs have no draft slot, so noteGuid stays null and their job always creates
        // a new note.
        boolean modifyNote = !(this instanceof ReminderDialogActivity);

        if (modifyNote) {
            prefs = QuickNotePreferences.create(getPrefsKey());
            if (prefs == null) {
                log.warn("restoreTitleAndContentIfNeeded - prefs is "
                        + "null; setting title/content to blank strings", null);
                clearNoteValues(false);
                return;
            }
            // A guid recorded by noteSavedReceiver after an earlier save makes this save update
            // that note rather than create a second one.
            noteGuid = prefs.getNoteGuid();
            // Closing clears the stored draft, so the note guid is forgotten once the note is
            // closed; otherwise the current values are stored for the next restore.
            if (closeNote) {
                clearPersistence(prefs);
            } else if (!isNoteEmpty()) {
                prefs.save(vals);
            } else {
                clearPersistence(prefs);
            }
        }

        // transmit data in the job extras
        PersistableBundleCompat jobBundle = new PersistableBundleCompat();

        // The action string tells the job whether to update the stored note or create a new one.
        if (!TextUtils.isEmpty(noteGuid)) {
            jobBundle.putString("EXTRA_ACTION", "com.obnevio.action.UPDATE_NOTE.bg.V2");
            jobBundle.putString("note_guid", noteGuid);
        } else {
            jobBundle.putString("EXTRA_ACTION", "com.obnevio.action.CREATE_NEW_NOTE.bg.V2");
        }

        jobBundle.putBoolean("FROM_THIRD_PARTY_APP", false);

        String content = vals.getString(QuickNotePreferences.QuickNoteKey.CONTENT, "");
        // Zero means no value, so the reminder time and the order extras are added only when set.
        long reminderTime = vals.getLong(QuickNotePreferences.QuickNoteKey.REMINDER_DUE_DATE, 0L);

        jobBundle.putString(Intent.EXTRA_TITLE, titlePreSubst);
        if (!TextUtils.isEmpty(content)) {
            jobBundle.putString(Intent.EXTRA_TEXT, content);
        }
        if (reminderTime != 0L) {
            jobBundle.putLong("REMINDER_TIME", reminderTime);
        }
        long orderTime = vals.getLong(QuickNotePreferences.QuickNoteKey.REMINDER_TASK_ORDER, 0L);
        if (orderTime != 0L) {
            jobBundle.putLong("REMINDER_ORDER", orderTime);
        }
        // Tags come from the launching intent; when absent, a null array is stored under the key.
        if (this.getIntent() != null) {
            ArrayList<String> mtaglist = this.getIntent().getStringArrayListExtra("TAG_NAME_LIST");
            jobBundle.putStringArray("TAG_NAME_LIST", mtaglist != null ? mtaglist.toArray(new String[mtaglist.size()]) : null);
        }

        if (fromNotificationWidget) {
            Tracker.trackEvent("new_note", "quick_note", "notification_widget", 0L);
        }

        if (!TextUtils.isEmpty(notebookGuid)) {
            // The notebook goes under the linked or personal key to match linkedNotebook.
            jobBundle.putString(linkedNotebook ? "LINKED_NOTEBOOK_GUID" : "NOTEBOOK_GUID", notebookGuid);
        }

        if (!TextUtils.isEmpty(velviTraGuid)) {
            jobBundle.putString("CO_SPACE_GUID", velviTraGuid);
        }

        if (!StringUtils2.isEmpty(velviTraNotebookGuid)) {
            jobBundle.putString("CO_SPACE_NOTEBOOK_GUID", velviTraNotebookGuid);
        }

        // Once the save job has been scheduled, listen for the result
        IntentFilter filter = new IntentFilter("com.evernote.widget.action.WIDGET_NOTE_SAVED");
        // The receiver is registered before the job is scheduled, so a result sent right after
        // scheduling still reaches it.
        LocalBroadcastManager.getInstance(Evernote.getAppContext()).registerReceiver(noteSavedReceiver, filter);

        // Account extras let the job run against this activity's account.
        AccountUtils.accountManager().putAccountExtra(jobBundle, getAccount());

        JobRequest.Builder jobBuilder = new JobRequest.Builder("ENOperationJob");
        jobBuilder.setExtras(jobBundle);
        // startNow requests immediate execution of the job with the extras above.
        jobBuilder.startNow();
        jobBuilder.build().schedule();

        if (finishActivity) {
            if (modifyNote) {
                // Finishing after a draft save also removes the task; reminder dialogs just
                // finish.
                finishAndRemoveTask();
            } else {
                finish();
            }
        }
    }

    /** The broadcast receiver of the note saved action taken */
    protected BroadcastReceiver noteSavedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent == null) {
                return;
            }

            // Acquire the service result code

            int resultCode = intent.getIntExtra("status", 0);

            log.debug("mNoteSavedBroadcastReceiver - result code = " + resultCode, null);

            String updatedNoteGuid = intent.getStringExtra("NOTE_GUID");
            String linkedNotebookGuid = intent.getStringExtra("LINKED_NOTEBOOK_GUID");
            boolean isLinked;
            // The linked-notebook extra wins; otherwise the personal NOTEBOOK_GUID is used and the
            // note is marked non-linked.
            if (TextUtils.isEmpty(linkedNotebookGuid)) {
                linkedNotebookGuid = intent.getStringExtra("NOTEBOOK_GUID");
                isLinked = false;
            } else {
                isLinked = true;
            }
            String velviTraId = intent.getStringExtra("CO_SPACE_GUID");

            if (resultCode == 1) {

                String action = intent.getStringExtra("SAVED_ACTION_TAKEN");

                if ("com.obnevio.action.UPDATE_NOTE.bg.V2".equals(action)) {
                    ToastUtils.Builder toastBuilder = new ToastUtils.Builder(getResources().getString(R.string
                            .updating_note), Toast.LENGTH_SHORT);
                    toastBuilder.build();
                    toastBuilder.show();
                } else if ("com.obnevio.action.CREATE_NEW_NOTE.bg.V2".equals(action)) {
                    // For a new note in a linked notebook without a CO_SPACE_GUID, the notebook
                    // name is looked up on a worker thread and the toast is shown through
                    // runOnUiThread.
                    if (!TextUtils.isEmpty(linkedNotebookGuid) && StringUtils2.isEmpty(velviTraId)) {
                        final String guid = linkedNotebookGuid;
                        Thread openShareSpaceRunnable = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String newGuid = EvernoteService.getUpdatedGuid(getAccount(), guid, 0);
                                final String spaceName =
                                        getAccount().notebooks().getNotebookNameOrShareName(newGuid, isLinked);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!TextUtils.isEmpty(spaceName)) {
                                            ToastUtils.Builder toastBuilder = new ToastUtils.Builder
                                                    (getString(R.string.saving_note),
                                                            Toast.LENGTH_SHORT);
                                            toastBuilder.build();
                                            toastBuilder.show();
                                        } else {
                                            ToastUtils.Builder toastBuilder = new ToastUtils.Builder(
                                                    getResources().getString(R.string.saving_note),
                                                    Toast.LENGTH_SHORT);
                                            toastBuilder.build();
                                            toastBuilder.show();
                                        }
                                    }
                                });
                            }
                        });
                        openShareSpaceRunnable.start();
                    } else {
                        ToastUtils.Builder toastBuilder = new ToastUtils.Builder(
                                getResources().getString(R.string.saving_note), Toast.LENGTH_SHORT);
                        toastBuilder.build();
                        toastBuilder.show();
                    }
                }
            }
            QuickNotePreferences prefs = QuickNotePreferences.create(getPrefsKey());
            // A draft cleared by a close request leaves the prefs empty, so no guid is recorded
            // for a note that was closed.
            if (prefs != null && !prefs.isEmpty()) {
                // The activity's notebook is updated too, so later saves target the notebook the
                // job actually used.
                notebookGuid = linkedNotebookGuid;
                linkedNotebook = isLinked;
                prefs.persistNoteGuid(updatedNoteGuid, linkedNotebookGuid, isLinked);
            }
            // Unregistering here means each registration in saveNoteWithOptions handles a single
            // result broadcast.
            LocalBroadcastManager.getInstance(Evernote.getAppContext()).unregisterReceiver(
                    noteSavedReceiver);
        }
    };

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            // Confirming discards the draft and finishes; cancelling only closes the dialog and
            // keeps editing.
            case DIALOG_CONFIRM_QUIT_ID: {
                return DialogFactory.createPaddedDialogBuilder(this)
                        .setTitle(R.string.leaving_quick_note_editor_message)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                finishAndDiscard();
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).create();
            }

            case DIALOG_SHOW_SUCCESS_CALLBACK: {
                // Not cancelable, so the only way out is the button, which saves, clears the draft
                // and finishes before removing the dialog.
                return DialogFactory.createPaddedDialogBuilder(this)
                        .setMessage(successDialogBody)
                        .setCancelable(false)
                        .setPositiveButton(R.string.got_it,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        saveNoteWithOptions(true, true);
                                        betterRemoveDialog(DIALOG_SHOW_SUCCESS_CALLBACK);
                                    }
                                })
                        .create();
            }
        }

        // Ids not handled here fall through to the base class.
        return super.buildDialog(id);
    }

    /**
     * Opens the picker with the current notebook preselected and any account-switch extras copied
     * from the launching intent; quick-reminder widget launches also pass
     * EXTRA_LAUNCHED_FROM_WIDGET.
     */
    protected void launchNotebookPicker() {
        Intent intent = new Intent();
        intent.setClass(this, NotebookPickerActivity.class);
        intent.putExtra("EXTRA_SELECTED_NB_GUID", notebookGuid);

        com.evernote.client.AccountUtils.switchAccountFromIntent(getIntent(), intent);

        Intent sourceIntent = getIntent();
        if ("com.evernote.widget.action.CREATE_NEW_QUICK_REMINDER".equals(sourceIntent.getAction())) {
            log.debug("Launching NotebookPickerActivity with EXTRA_LAUNCHED_FROM_WIDGET", null);
            intent.putExtra("EXTRA_LAUNCHED_FROM_WIDGET", true);
        }
        startActivityForResult(intent, QUICK_NOTE_NOTEBOOK_PICKER);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == QUICK_NOTE_NOTEBOOK_PICKER) {
            // Set for every picker result, including cancels, so onStart does not restore the
            // draft over the picker flow.
            pickingNotebook = true;
            if (resultCode == Activity.RESULT_OK && intent != null) {
                // The picker's guid, title, linked and business values are adopted as returned,
                // without calling refreshNotebookState.
                linkedNotebook = intent.getBooleanExtra("EXTRA_IS_LINKED_NB", false);
                notebookGuid = intent.getStringExtra("EXTRA_NB_GUID");
                notebookTitle = intent.getStringExtra("EXTRA_NB_TITLE");
                businessNotebook = intent.getBooleanExtra("EXTRA_IS_BUSINESS_NB", false);

                // When the picker switched accounts, the one named in the result is used, or the
                // active or default account if the intent names none.
                if (AccountUtils.accountManager().isAccountChanged(intent, getAccount())) {
                    AccountManager2 accountManager = AccountUtils.accountManager();
                    Account2 switchAccount = accountManager.getAccountFromIntent(intent);
                    if (switchAccount == null) {
                        setAccount(accountManager.getActiveAccountOrDefault(), true);
                    } else {
                        setAccount(switchAccount, true);
                    }
                }

                Action updateWritable = new Action() {
                    @Override
                    public void run() throws Exception {
                        writableNotebook = getAccount().notebooks().isNotebookWritable(notebookGuid, linkedNotebook);
                    }
                };
                // The writable check runs on an io thread, then refreshViews and clearing
                // pickingNotebook run on the main thread once it completes.
                RxJavaPlugins.onAssembly(new CompletableFromAction(updateWritable)).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Action() {
                    @Override
                    public void run() throws Exception {
                        refreshViews();
                        pickingNotebook = false;
                    }
                });
            }
        }
        // Every result, including other request codes, is still passed to super.
        super.onActivityResult(requestCode, resultCode, intent);
    }

}
