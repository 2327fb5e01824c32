/*
 * Turns requests to create, update or delete a note, arriving as intents, into background jobs run
 * by NoteOperationJob. onHandleIntent wraps the intent in transient job extras. onRunJob gets it
 * back, or rebuilds one from persisted extras, resolves the account and branches on the action
 * string: create goes to createNewNote, update runs inline with a DraftNoteEditor, and delete goes
 * through the account's UI helper. Failures reach the content class's broadcaster through
 * broadcastError, with request type 1 for create, 2 for update and 3 for delete.
 * WidgetSaveCallback sends a local broadcast with each save result.
 */
package com.evernote.publicinterface;

import android.app.IntentService;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import broadcast.Broadcaster;
import broadcast.ContentClass;
import com.evernote.Evernote;
import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.evernote.client.Account2;
import com.evernote.client.AccountInfo2;
import com.evernote.client.AccountManager2;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.Tracker;
import com.evernote.note.composer.draft.DraftNoteEditor;
import com.evernote.note.composer.draft.DraftSaver;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.draft.NoteCreator;
import com.evernote.util.AccountUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.StringUtils2;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import com.obnevio.velvitra.dbhelper.VelviTraNoteDao;
import com.obnevio.velvitra.dbhelper.ModelDbHelper;
import errors.NoteNotFoundException;
import com.evernote.android.job.util.support.PersistableBundleCompat;
import logging2.Logger2;
import app.image.Note;
import schedulers.RxSchedulers;
import app.model.notes.VelviTraNote;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * This is executed in the background when a third party app calls
 * one of the CREATE_NEW_NOTE, UPDATE_NOTE, or DELETE_NOTE intents, or the
 * V2 variants.
 */
public class ENOperationService extends IntentService {

    /**
     * Shared by the service and by NoteOperationJob's methods, so every log line carries the same
     * tag.
     */
    protected static final Logger2 logger = Logger2.forTag("ENOperationService");

    /**
     * Save callback handed to both DraftNoteEditor (update) and NoteCreator (create). It reads the
     * data and context fields it inherits from DraftNoteSource, and uses creating only to choose
     * which error toast to show.
     */
    private static class WidgetSaveCallback extends DraftNoteSource {
        /**
         * Set to true by createNewNote and to false by the update path, so a failed save shows
         * create_error or edit_error to match.
         */
        private boolean creating;

        WidgetSaveCallback(NoteIntentData data, boolean isCreating) {
            super(data);
            creating = isCreating;
        }

        @Override
        public boolean onSaveStart() {
            // Returns true for every save, with no check on the note or account.
            return true;
        }

        public void onSaveProgress(boolean progress) {
        }

        @Override
        public int onConflictDetection(Note note) {
            // Gives the same code, 3, for every note, whatever the conflict.
            return 3;
        }

        @Override
        public void onSaveFinish(String errorMessage, String guid, boolean guidFromAttribute) {
            LOG.debug("Quick_send::onSaveFinish()::" + errorMessage, null);

            // A null or empty error message counts as success, so the toast appears only when the
            // saver reports an error.
            if (!TextUtils.isEmpty(errorMessage)) {
                if (creating) {
                    ToastUtils.show(R.string.create_error, 0, 0);
                } else {
                    ToastUtils.show(R.string.edit_error, 0, 0);
                }
            }

            // Sent after both success and failure; the status extra tells them apart: 1 when the
            // message is empty, 0 otherwise.
            Intent i = new Intent("com.evernote.widget.action.WIDGET_NOTE_SAVED");
            i.putExtra("SAVED_ACTION_TAKEN", data.action);
            i.putExtra("NOTE_GUID", guid);
            i.putExtra("NOTEBOOK_GUID", data.notebookGuid);
            if (data.hasLinkedNotebook) {
                // When the notebook is linked, its guid is sent twice, once as NOTEBOOK_GUID and
                // once as LINKED_NOTEBOOK_GUID.
                i.putExtra("LINKED_NOTEBOOK_GUID", data.notebookGuid);
            }
            i.putExtra("status", TextUtils.isEmpty(errorMessage) ? 1 : 0);
            // A LocalBroadcastManager broadcast reaches only receivers registered in this app's
            // process.
            LocalBroadcastManager.getInstance(context).sendBroadcast(i);
        }

        public void onDraftSaved(MetaInfo metaInfo) {
            // Do nothing
        }
    }

    public ENOperationService() {
        // The name is given to the IntentService's worker thread.
        super("ENOperationService");
    }

    @Override
    protected void onHandleIntent(@Nullable Intent intent) {
        // A null intent schedules nothing.
        if(intent != null){
            final Bundle bundle = new Bundle();
            // The intent rides in transient extras, which the job library keeps only in memory.
            // This is why onRunJob falls back to the persisted extras when this entry is missing.
            bundle.putParcelable("EXTRA_INTENT", intent);
            final JobRequest.Builder builder = new JobRequest.Builder("ENOperationJob");
            builder.setTransientExtras(bundle);
            // startNow asks the job library to run the job at once instead of after a delay.
            builder.startNow();
            builder.build().schedule();
        }
    }

    /**
     * Job that does the note work for a scheduled request. It must find an intent in the transient
     * or persisted extras, and it returns FAILURE when none can be built, when a legacy action has
     * no usable active account, or when the account check reports an error.
     */
    public static final class NoteOperationJob extends Job {

        /**
         * Built once for each job instance; onRunJob overwrites its account field on every run
         * before asking it for errors or parsing.
         */
        private final IntentNoteParser operationHelper;

        public NoteOperationJob() {
            this.operationHelper = new IntentNoteParser(Evernote.getAppContext());
        }

        @Override
        @NonNull
        protected Result onRunJob(@NonNull Params params) {
            logger.debug("ENOperationJob::onRunJob()", null);
            Intent intent = (Intent) params.getTransientExtras().getParcelable("EXTRA_INTENT");

            // The intent can be rebuilt from persisted extras. For example, a bundle holding
            // EXTRA_ACTION set to the create V2 action and TAG_NAME_LIST set to two strings gives
            // an intent with that action and a two-item string ArrayList extra.
            if (intent == null) {
                PersistableBundleCompat bundle = params.getExtras();
                if (!bundle.isEmpty()) {
                    logger.debug("ENOperationJob::onRunJob(): converting bundle of size " + bundle.size() + " to intent...", null);

                    intent = new Intent();

                    Set<String> keys = bundle.keySet();
                    for (String key : keys) {
                        switch (key) {
                            case "EXTRA_ACTION":
                                // EXTRA_ACTION is a bundle-only key: it becomes the intent's
                                // action, not an extra.
                                intent.setAction(bundle.getString(key, null));
                                break;
                            case Intent.EXTRA_STREAM:
                                // The stream extra is stored as a string and turned back into a
                                // Uri here.
                                intent.putExtra(key, Uri.parse(bundle.getString(key, null)));
                                break;
                            default: {
                                // Every other value is copied back under its own key, chosen by
                                // runtime type; the bundle can hold only these simple types and
                                // arrays.
                                Object o = bundle.get(key);
                                if (o instanceof Boolean) {
                                    intent.putExtra(key, (Boolean) o);
                                } else if (o instanceof Double) {
                                    intent.putExtra(key, (Double) o);
                                } else if (o instanceof double[]) {
                                    intent.putExtra(key, (double[]) o);
                                } else if (o instanceof Integer) {
                                    intent.putExtra(key, (Integer) o);
                                } else if (o instanceof int[]) {
                                    intent.putExtra(key, (int[]) o);
                                } else if (o instanceof Long) {
                                    intent.putExtra(key, (Long) o);
                                } else if (o instanceof long[]) {
                                    intent.putExtra(key, (long[]) o);
                                } else if (o instanceof String) {
                                    intent.putExtra(key, (String) o);
                                } else if (o instanceof String[]) {
                                    // Only TAG_NAME_LIST goes back as an ArrayList extra; every
                                    // other string array stays a plain array extra.
                                    if ("TAG_NAME_LIST".equals(key)) {
                                        intent.putStringArrayListExtra(key, new ArrayList<>(Arrays.asList((String[]) o)));
                                    } else {
                                        intent.putExtra(key, (String[]) o);
                                    }
                                } else {
                                    // A null value is logged and skipped. Any other unhandled type
                                    // is logged, and it aborts the job with a RuntimeException
                                    // when the features check is enabled.
                                    if (o == null) {
                                        logger.warn("null value for key:" + key, null);
                                    } else {
                                        logger.error("unhandled key:" + key + " " + o, null);
                                        if (AccountUtils.features().isEnabled()) {
                                            throw new RuntimeException("unhandled key: " + key);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

            if (intent != null) {
                boolean valid = true;

                // Legacy actions are only accepted for an active account, which is then attached to the intent
                if ("com.obnevio.action.CREATE_NEW_NOTE.bg".equals(intent.getAction())
                        || "com.obnevio.action.UPDATE_NOTE.bg".equals(intent.getAction())
                        || "com.obnevio.action.DELETE_NOTE.bg".equals(intent.getAction())
                ) {
                    final Account2 account = AccountUtils.accountManager().getActiveAccountFromState();
                    // A legacy action is kept only when the active account is both active and
                    // valid; that account is then written into the intent so the lookups below
                    // find it.
                    if (account.isActive() && account.isValid()) {
                        AccountUtils.accountManager().putAccountExtra(intent, account);
                    } else {
                        valid = false;
                    }
                }

                // A rejected legacy intent ends the job with FAILURE and sends no broadcast.
                if (!valid) {
                    logger.warn("Invalid legacy intent received from third parties. Dropping intent " + intent.getAction(), null);
                    return Result.FAILURE;
                }

                // The account named in the intent wins; otherwise the active or default account is
                // used.
                AccountManager2 accountManager = AccountUtils.accountManager();
                Account2 account = accountManager.getAccountFromIntent(intent);
                if (account == null) {
                    account = accountManager.getActiveAccountOrDefault();
                }
                operationHelper.account = account;

                // A non-zero account error is broadcast only for the three V2 actions. Legacy
                // actions fail silently, and every action then reaches the FAILURE return in the
                // else branch below.
                int errorCode = operationHelper.getAccountError();
                if (errorCode != 0) {
                    final String action = intent.getAction();
                    if ("com.obnevio.action.CREATE_NEW_NOTE.bg.V2".equals(action)) {
                        broadcastError(intent, errorCode, 1);
                    } else if ("com.obnevio.action.UPDATE_NOTE.bg.V2".equals(action)) {
                        broadcastError(intent, errorCode, 2);
                    } else if ("com.obnevio.action.DELETE_NOTE.bg.V2".equals(action)) {
                        broadcastError(intent, errorCode, 3);
                    }
                }

                if (errorCode == 0) {
                    final String action = intent.getAction();

                    // The V2 and legacy create actions share one path; the account has already
                    // been resolved and checked above.
                    if ("com.obnevio.action.CREATE_NEW_NOTE.bg.V2".equals(action)
                            || "com.obnevio.action.CREATE_NEW_NOTE.bg".equals(action)
                    ) {
                        createNewNote(intent);
                    } else if ("com.obnevio.action.UPDATE_NOTE.bg.V2".equals(action)
                            || "com.obnevio.action.UPDATE_NOTE.bg".equals(action)) {
                        // The update runs inline. Exceptions become error codes:
                        // IllegalStateException gives 1, NoteNotFoundException gives 7,
                        // IllegalArgumentException gives 2 and anything else gives 4, each
                        // broadcast with request type 2.
                        logger.debug("ENOperationService::updateNote()", null);

                        try {
                            // Asks again for the account error, from the same helper with the same
                            // account set above.
                            errorCode = operationHelper.getAccountError();

                            if (errorCode == 0) {

                                // Parse the intent
                                NoteIntentData data = operationHelper.parseIntent(intent);
                                // Resolves the account again with the same rule used above: the
                                // intent's account first, then the active or default one.
                                AccountManager2 accountManager2 = AccountUtils.accountManager();
                                Account2 account2 = accountManager2.getAccountFromIntent(intent);
                                if (account2 == null) {
                                    account2 = accountManager2.getActiveAccountOrDefault();
                                }
                                // The editor targets the existing note's guid and notebook; its
                                // callback is built with creating set to false.
                                final DraftNoteEditor saver = new DraftNoteEditor(getContext().getApplicationContext(), data.guid, data.notebookGuid, data.hasLinkedNotebook,
                                        new WidgetSaveCallback(data, false), account2);
                                //make sure the integority of the data
                                errorCode = operationHelper.validateNote(data, saver);
                                // On a validation error, code 5 also raises the note-size
                                // notification. The code is broadcast and the job returns SUCCESS,
                                // not FAILURE. The finally block sends nothing more, because
                                // errorCode is no longer 0.
                                if (errorCode != 0) {
                                    if (errorCode == 5) {
                                        NotificationUtil.notifyNoteSizeExceeded(getContext(), account2);
                                    }
                                    broadcastError(intent, errorCode, 2);
                                    return Result.SUCCESS;
                                }

                                // Save the note
                                saver.saveDone();

                            } else {
                                broadcastError(intent, errorCode, 2);
                            }
                        } catch (IllegalStateException e) {
                            errorCode = 1;
                            logger.error("User not logged in.", e);
                            broadcastError(intent, errorCode, 2);
                        } catch (NoteNotFoundException e2) {
                            errorCode = 7;
                            logger.error("Illegal arguments passed to ENOperationService -- guid not found", e2);
                            broadcastError(intent, errorCode, 2);
                        } catch (IllegalArgumentException e1) {
                            errorCode = 2;
                            logger.error("Illegal arguments passed to ENOperationService", e1);
                            broadcastError(intent, errorCode, 2);
                        } catch (Exception e) {
                            errorCode = 4;
                            logger.error("Unknown Exception in ENOperationService -- propagating to third parties if needed.", e);
                            broadcastError(intent, errorCode, 2);
                        } finally {
                            if (errorCode == 0) {
                                broadcastError(intent, errorCode, 2);
                            }
                        }
                    } else if ("com.obnevio.action.DELETE_NOTE.bg.V2".equals(action)
                            || "com.obnevio.action.DELETE_NOTE.bg".equals(action)) {
                        // Delete needs only the note guid. A non-empty linked notebook guid
                        // switches the target URI from the direct note URI to the linked notes
                        // URI.
                        final String noteGuid = intent.getStringExtra("note_guid");
                        final String lnbGuid = intent.getStringExtra("linked_notebook_guid");
                        logger.debug("ENOperationService::deleteNote()::noteGuid=" + noteGuid + "::lnbGuid=" + lnbGuid, null);

                        Uri uri = ProviderContract.NoteDirectUris.NOTE_URI;
                        if (!TextUtils.isEmpty(lnbGuid)) {
                            uri = ProviderContract.LinkedNotesContract.LINKED_NOTES_URI;
                        }

                        AccountManager2 accountManager2 = AccountUtils.accountManager();
                        Account2 account2 = accountManager2.getAccountFromIntent(intent);
                        if (account2 == null) {
                            account2 = accountManager2.getActiveAccountOrDefault();
                        }
                        // Delete goes through the account's UI helper with the chosen URI; no
                        // error is broadcast on this path.
                        account2.getUiHelper().deleteNote(noteGuid, uri);
                    }
                } else {
                    // Reached only when the account check failed; V2 callers have already received
                    // the error broadcast.
                    return Result.FAILURE;
                }
            } else {
                logger.warn("Intent is null", null);
                return Result.FAILURE;
            }
            // Also reached when the action matches none of the branches: nothing is done, and the
            // job still reports SUCCESS.
            return Result.SUCCESS;
        }

        // Reports a non-zero error code to the broadcaster of the intent's content class, if there is one
        private void broadcastError(Intent intent, int errorCode, int requestType) {
            ContentClass contentClass = ContentClass.fromIntent(intent);
            // The caller's NOTEAPPDATA_VALUE goes back unchanged so it can match the error to its
            // request; the note guid is passed as null.
            String noteAppData = intent.getStringExtra("NOTEAPPDATA_VALUE");

            Broadcaster broadcaster = contentClass.getClipper();
            // Code 0 means success and is never broadcast, so callers may call this on every exit
            // path.
            if (errorCode != 0 && broadcaster != null) {
                logger.debug("failed, broadcasting error : " + errorCode + " requestType : " + requestType, null);
                broadcaster.onNoteSynced(null, contentClass, noteAppData, requestType, errorCode);
            }
        }

        /**
         * Creates a note from the intent. Each early return leaves errorCode set, and the finally
         * block reports it with request type 1. For example, if the default notebook is still
         * missing after the wait, errorCode becomes 9 and broadcastError(intent, 9, 1) is sent.
         */
        private void createNewNote(final Intent intent) {
            int errorCode = 0;
            logger.debug("ENOperationService::createNewNote()");
            try {
                // A non-zero code returns at once; the finally block still broadcasts it.
                errorCode = operationHelper.getAccountError();
                if (errorCode != 0) {
                    return;
                }
                Account2 account = AccountUtils.accountManager()
                        .getAccountFromIntentOrActive(intent);
                AccountInfo2 accountInfo = account.getAccountInfo();
                logger.debug("ENOperationService::createNewNote(): " + account);
                // An unusable account throws here, and the catch below turns it into code 1.
                if (!account.isUsable()) {
                    logger.debug("ENOperationService::createNewNote(): not logged in and authenticated ");
                    throw new IllegalStateException("user not logged in");
                }
                // The job waits only when no linked notebook extra was given and the account has
                // no default notebook guid yet, since the fallback further down may need that
                // guid.
                if (!operationHelper.hasLinkedNotebookExtra(intent) && TextUtils.isEmpty(accountInfo.getDefaultNotebookGuid())) {
                    logger.debug("ENOperationService::createNewNote(): default notebook guid not found, waiting until it's synced down.");
                    // The latch is released by a NOTEBOOK_UPDATED broadcast, but only once the
                    // account is usable and the default guid is present.
                    final CountDownLatch latch = new CountDownLatch(1);
                    BroadcastReceiver br = new BroadcastReceiver() {

                        @Override
                        public void onReceive(Context context, Intent intent) {
                            if (account.isUsable() && !TextUtils.isEmpty(accountInfo.getDefaultNotebookGuid())) {
                                logger.debug("ENOperationService::createNewNote(): latch count down.", null);
                                latch.countDown();
                            }
                        }

                    };
                    // The receiver is registered on the job's context and unregistered in the
                    // finally block below, so it is removed on every exit path, even after an
                    // interrupt.
                    getContext().registerReceiver(br, new IntentFilter("com.obnevio.action.NOTEBOOK_UPDATED"));
                    try {
                        logger.debug("ENOperationService::createNewNote(): wait for latch.");
                        // The wait lasts at most 10 minutes. Its boolean result is ignored, so the
                        // guid is checked again after the wait instead.
                        latch.await(10, TimeUnit.MINUTES);
                        logger.debug("ENOperationService::createNewNote(): latch wait done.");

                        if (!TextUtils.isEmpty(accountInfo.getDefaultNotebookGuid())) {
                            logger.debug("ENOperationService::createNewNote(): default notebook guid synced!");
                        } else {
                            logger.error("ENOperationService::createNewNote(): default notebook not found ..");
                            errorCode = 9;
                            return;
                        }
                    } catch (final InterruptedException e) {
                        logger.error("ENOperationService::createNewNote(): error:", e);
                        // Restores the interrupt flag that await cleared, so code further up can
                        // still see the interrupt.
                        Thread.currentThread().interrupt();
                        errorCode = 9;
                        return;
                    } finally {
                        getContext().unregisterReceiver(br);
                    }
                }

                // Parse the intent
                NoteIntentData data = operationHelper.parseIntent(intent);
                // A reminder time with no order gets the current time as its order.
                if (data.reminderTime != null && data.reminderOrder == null) {
                    data.reminderOrder = new Date();
                }

                data.notebookGuid = EvernoteService.getUpdatedGuid(account, data.notebookGuid, 0);

                final String notebookName = account.getNoteStoreProvider()
                        .getNotebookNameOrShareName(data.notebookGuid, data.hasLinkedNotebook);
                // An empty notebook name sends the note to a default notebook. A business user
                // gets the business default, treated as linked, or the personal default if there
                // is no business default. Other users get the personal default with its own linked
                // flag.
                if (TextUtils.isEmpty(notebookName)) {
                    logger.debug("createNewNote - notebookName is empty; setting notebookGuid to default notebook GUID");
                    if (accountInfo.isBusinessUser()) {
                        data.notebookGuid = accountInfo.getBusinessDefaultNotebookGuid();
                        if (TextUtils.isEmpty(data.notebookGuid)) {
                            logger.debug("createNewNote -- default business notebook non-existant, saving in personal default notebook");
                            data.notebookGuid = accountInfo.getDefaultNotebookGuid();
                            data.hasLinkedNotebook = false;
                        } else {
                            data.hasLinkedNotebook = true;
                        }
                    } else {
                        data.notebookGuid = accountInfo.getDefaultNotebookGuid();
                        data.hasLinkedNotebook = accountInfo.isDefaultNotebookLinked();
                    }
                }

                //make sure the integority of the data
                errorCode = operationHelper.validateNote(data, null);
                // On a validation failure, code 5 also raises the note-size notification; every
                // non-zero code is broadcast by the finally block.
                if (errorCode != 0) {
                    logger.debug("ENOperationService::createNewNote(): ERROR:" + errorCode);

                    if (errorCode == 5) {
                        NotificationUtil.notifyNoteSizeExceeded(getContext(), accountInfo.getAccount());
                    }
                    return;
                }

                // A missing extra counts as coming from a third party. Only that case is tracked,
                // and the negated flag is passed to NoteCreator.
                boolean fromThirdParty = intent.getBooleanExtra("FROM_THIRD_PARTY_APP", true);
                if (fromThirdParty) {
                    Tracker.trackEvent("new_note", "new_note", "3rd_party");
                }

                String velviTraGuid = intent.getStringExtra("CO_SPACE_GUID");
                String velviTraNotebookGuid = intent.getStringExtra("CO_SPACE_NOTEBOOK_GUID");
                // The guid is made here so the same value goes to the VelviTraNote row and to
                // NoteCreator.
                String guid = Evernote.randomUuid();
                if (!StringUtils2.isEmpty(velviTraGuid)) {
                    ModelDbHelper<VelviTraNote> velviTraNoteDao = new VelviTraNoteDao();
                    // The insert starts on the io scheduler and is not waited for, so the save
                    // below goes ahead at once.
                    velviTraNoteDao.insertModel(
                            new VelviTraNote(
                                    guid,
                                    velviTraNotebookGuid,
                                    velviTraGuid,
                                    false,
                                    0,
                                    true
                            )
                    ).subscribeOn(RxSchedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe();
                }

                // The creator gets the new guid, the resolved notebook, a callback with creating
                // set to true, and the VelviTra guid, which may be null.
                final DraftSaver saver = new NoteCreator(getContext().getApplicationContext(), guid, data.notebookGuid, data.hasLinkedNotebook, !fromThirdParty,
                        new WidgetSaveCallback(data, true), accountInfo.getAccount(), velviTraGuid);
                saver.saveDone();
            } catch (IllegalStateException e) {
                logger.error("User not logged in.", e);
                errorCode = 1;
            } catch (IllegalArgumentException e1) {
                logger.error("Illegal arguments passed to ENOperationService", e1);
                errorCode = 2;
            } catch (IOException e4) {
                logger.error("IOException", e4);
                errorCode = 9;
            } catch (Exception e) {
                logger.error("Unknown Exception in ENOperationService -- propagating to third parties if needed.", e);
                errorCode = 4;
            } finally {
                // Runs on every exit: it sends the stored code, or nothing when the code is still
                // 0.
                broadcastError(intent, errorCode, 1);
            }
        }

    }

}
