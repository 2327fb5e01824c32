/*
 * A transparent activity with no layout of its own that dispatches on the launch intent's action.
 * The six shortcut actions are tracked under an "app_shortcut" event and relaunched with the
 * component cleared. START_SYNC starts a manual sync and finishes. DELAYED_NOTE_ACTION runs
 * handleDelayedNoteAction on a background executor behind a progress fragment, registering
 * syncReceiver while it waits for a sync. OPEN_NOTE_LINK runs a ContractNoteViewCallable the same
 * way. launchIntentAndFinish is the common exit, and finish() unregisters any pending receiver.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.MiscUtils;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.Tracker;
import com.evernote.publicinterface.EvernoteLinks;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.helper.NoteListCursor;
import com.evernote.util.AccountUtils;
import com.evernote.util.HandlerUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.R;
import draft.NoteIntent;
import logging2.Logger2;

import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class ContractNoUiActivity extends EvernoteFragmentActivity implements ProgressAsyncTask.TaskResultListener {
    protected static final Logger2 LOG = Logger2.forTag("ContractNoUiActivity");
    /**
     * Debug logging is on only when the app is not in offline mode.
     */
    protected static final boolean debugLogging = !Evernote.isOfflineMode();

    /**
     * Must be assigned before super.onCreate, because createFragment returns this field. It stays
     * null on the shortcut and START_SYNC paths, where onKeyDown then falls straight through to
     * super.
     */
    protected EvernoteFragment fragment;
    /**
     * Non-null only between registration in handleDelayedNoteAction and the next finish(), which
     * unregisters it and clears it.
     */
    BroadcastReceiver syncReceiver = null;

    // Launches the target intent right away if its note is available, otherwise waits for a sync first.
    static void handleDelayedNoteAction(ContractNoUiActivity contractNoUiActivity, Intent intent, long maxWaitMillis) {
        boolean guidAvailable;
        // With an unusable account nothing is launched here, and the calling callable then just
        // finishes the activity.
        if (contractNoUiActivity.getAccount().isUsable()) {
            NoteIntent fromIntent = NoteIntent.fromIntent(intent);
            // An empty resolved guid counts as unavailable without querying notes. It also keeps
            // METADATA_DONE out of the filter below.
            String updatedGuid = EvernoteService.getUpdatedGuid(contractNoUiActivity.getAccount(), fromIntent.getGuid(), 0);
            if (TextUtils.isEmpty(updatedGuid)) {
                guidAvailable = false;
            } else {
                NoteListCursor openWithPath = NoteListCursor.openWithPath(contractNoUiActivity.getAccount(), ProviderContract.getNotesUri(false, fromIntent.isLinkedNotebook()), updatedGuid);
                // The note is available only when the cursor exists, is not empty and its first
                // section name equals the resolved guid.
                guidAvailable = openWithPath != null && !openWithPath.isEmpty() && updatedGuid.equals(openWithPath.getSectionName(0));
                if (guidAvailable) {
                    openWithPath.reset();
                }
            }
            if (!guidAvailable) {
                LOG.debug("DELAYED_NOTE_ACTION: guid is not available => wait for sync", null);
                // Any sync already running is stopped so that the manual sync started below is the
                // one whose completion is awaited.
                if (SyncService.isSyncActive(contractNoUiActivity.getAccount())) {
                    SyncService.stopActiveSync();
                }
                // A count of one means a single signal from the receiver holding this latch is
                // enough to release the wait below.
                CountDownLatch countDownLatch = new CountDownLatch(1);
                contractNoUiActivity.syncReceiver = new ContractSyncReceiver(contractNoUiActivity, countDownLatch);
                IntentFilter intentFilter = new IntentFilter("com.obnevio.action.SYNC_DONE");
                // METADATA_DONE is listened for only when a guid was resolved; otherwise only
                // SYNC_DONE can release the latch.
                if (!TextUtils.isEmpty(updatedGuid)) {
                    intentFilter.addAction("com.obnevio.action.METADATA_DONE");
                }
                // The receiver is registered before startSync, so a completion broadcast sent soon
                // after the sync starts is not missed.
                contractNoUiActivity.registerReceiver(contractNoUiActivity.syncReceiver, new IntentFilter(intentFilter));
                try {
                    if (debugLogging) {
                        LOG.debug("ContractNoUiActivity: before manual startSync()", null);
                    }
                    SyncService.startSync(contractNoUiActivity, new SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL), "ContractNoUiActivity: delayedNoteAction for target: " + intent.getAction());
                    if (debugLogging) {
                        LOG.debug("ContractNoUiActivity: before syncLatch.await()", null);
                    }
                    // The boolean result is ignored. After a timeout (60000 ms when the launch
                    // intent gives no DELAYED_MAX_SYNC_WAIT), the target is launched exactly as
                    // after a signal.
                    countDownLatch.await(maxWaitMillis, TimeUnit.MILLISECONDS);
                    if (debugLogging) {
                        LOG.debug("ContractNoUiActivity: after syncLatch.await()", null);
                    }
                } catch (InterruptedException e) {
                    // An interruption is only logged; control continues to the launch below.
                    LOG.warn("ContractNoUiActivity: interrupted syncLatch.await()", null);
                } catch (Throwable throwable) {
                    // Any other failure still launches the target before rethrowing, so the user
                    // is not left on the transparent screen.
                    contractNoUiActivity.launchIntentAndFinish(intent);
                    throw throwable;
                }
                contractNoUiActivity.launchIntentAndFinish(intent);
                return;
            }
            // When the note is already present, the target is started via HandlerUtil.post instead
            // of launchIntentAndFinish. The caller's finish() then closes this activity.
            intent.putExtra("NO_WAIT_GUID_AVAILABILITY", true);
            HandlerUtil.post(new StartActivityRunnable(contractNoUiActivity, intent));
        }
    }

    /**
     * Accepts public shard note URIs and link redirect URIs; onCreate builds the NoteLinkInfo
     * differently for each kind.
     */
    static boolean isSupportedNoteLink(Uri uri) {
        return EvernoteLinks.isPublicShardNoteUri(uri) || EvernoteLinks.isLinkRedirectUri(uri);
    }

    /**
     * The background callable and onTaskFinished on the main thread can both reach this method.
     * Synchronization plus the isFinishing check mean the first call finishes the activity and
     * later calls do nothing.
     */
    private synchronized void launchIntentAndFinish(@NonNull Intent intent) {
        if (!isFinishing()) {
            intent.putExtra("NO_WAIT_GUID_AVAILABILITY", true);
            startActivity(intent);
            finish();
        }
    }

    /**
     * Returns false when no view intent exists even after downloading the shared note, or when
     * AccountUtils reports no started activities. A download failure is logged and rethrown to the
     * caller.
     */
    boolean openNoteAttachment(Account2 account2, EvernoteLinks.NoteLinkInfo noteLinkInfo) throws Exception {
        Intent intent;
        if (debugLogging) {
            MiscUtils.appendAndLog(new StringBuilder("openNoteAttachment():: "), noteLinkInfo.guid, LOG, null);
        }
        Intent viewIntent = account2.getUiHelper().getViewNoteIntent(noteLinkInfo.guid, true);
        if (viewIntent == null) {
            try {
                // Only reached when the note has no view intent yet; the download is meant to make
                // the second getViewNoteIntent call succeed.
                getAccount().getSessionHelper().downloadSharedNote(noteLinkInfo, false);
                intent = account2.getUiHelper().getViewNoteIntent(noteLinkInfo.guid, true);
            } catch (Exception e) {
                LOG.error("Exception while trying to download single note share", e);
                throw e;
            }
        } else {
            intent = viewIntent;
        }
        if (intent == null) {
            return false;
        }
        if (!AccountUtils.visibility().hasStartedActivities()) {
            return false;
        }
        // The account is attached to the intent, so the opened note view uses account2.
        AccountUtils.accountManager().putAccount(intent, account2);
        startActivity(intent);
        return true;
    }

    @Override
    public void onTaskFinished(Object result, boolean cancelled) {
        LOG.debug("onResult(): result=" + result + " cancelled=" + cancelled, null);
        Intent intent = (Intent) getIntent().getParcelableExtra("DELAYED_INTENT");
        if (intent != null) {
            launchIntentAndFinish(intent);
        } else {
            LOG.warn("No target intent found", null);
        }
    }

    /**
     * Wraps the callable in a ProgressAsyncTask tied to the current fragment, with a cancel
     * button. Any exception from the callable is logged and turned into FALSE, so the task always
     * completes with a result.
     */
    public void executeWithProgress(Executor executor, Callable<Boolean> callable, long delayMillis, int messageRes) {
        new ProgressAsyncTask<Void, Void, Boolean>(this.fragment, delayMillis, messageRes) {
            @Override
            protected boolean showCancelButton() {
                return true;
            }

            @Override
            protected Boolean doInBackground(Void... params) {
                try {
                    return callable.call();
                } catch (Exception e) {
                    ProgressAsyncTask.LOG.error("error running task", e);
                    return Boolean.FALSE;
                }
            }
        }.executeOnExecutor(executor, new Void[0]);
    }

    @Override
    public EvernoteFragment createFragment() {
        return this.fragment;
    }

    @Override
    public void finish() {
        BroadcastReceiver broadcastReceiver = this.syncReceiver;
        if (broadcastReceiver != null) {
            unregisterReceiver(broadcastReceiver);
            this.syncReceiver = null;
        }
        super.finish();
    }

    @Override
    public String getGAName() {
        return "ContractNoUiActivity";
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        String label;
        // When there is no intent, finish() and return happen before super.onCreate.
        final Intent launchIntent = getIntent();
        if (launchIntent == null) {
            ToastUtils.show(R.string.note_not_found_helpful);
            LOG.error("Couldn't view note", null);
            finish();
            return;
        }
        String action = launchIntent.getAction();
        // The transparent theme is applied before super.onCreate so that it is in effect when the
        // window is set up.
        setTheme(R.style.TransparentActivity);
        // A null action throws NullPointerException here rather than reaching the string
        // comparisons.
        Objects.requireNonNull(action);
        // The six listed actions are the app-shortcut actions handled in the else branch near the
        // end; every other action is matched here.
        if (!"com.evernote.widget.action.RECORDING".equals(action) && !"com.evernote.widget.action.NEW_SNAPSHOT".equals(action) && !"com.evernote.widget.action.WIDGET_OCR".equals(action) && !"com.evernote.widget.action.NEW_VOICE_NOTE".equals(action) && !"com.obnevio.action.SEARCH".equals(action) && !"com.evernote.widget.action.CREATE_QUICK_NOTE".equals(action)) {
            if ("com.obnevio.action.DELAYED_NOTE_ACTION".equals(action)) {
                final Intent targetIntent = (Intent) launchIntent.getParcelableExtra("DELAYED_INTENT");
                if (targetIntent != null) {
                    // The fragment is created before super.onCreate because createFragment
                    // supplies it during that call.
                    this.fragment = ProgressNoUiFragment.newInstance(this);
                    super.onCreate(bundle);
                    executeWithProgress(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<Boolean>() {
                        @Override
                        public Boolean call() throws Exception {
                            // The wait limit defaults to 60000 ms, one minute.
                            long maxWaitMillis = launchIntent.getLongExtra("DELAYED_MAX_SYNC_WAIT", 60000L);
                            ContractNoUiActivity.handleDelayedNoteAction(ContractNoUiActivity.this, targetIntent, maxWaitMillis);
                            // The callable finishes the activity itself and returns null rather
                            // than a Boolean.
                            ContractNoUiActivity.this.finish();
                            return null;
                        }
                    }, 200, R.string.processing);
                } else {
                    LOG.error("DELAYED_NOTE_ACTION: No target intent found", null);
                    super.onCreate(bundle);
                    finish();
                }
            } else if ("com.obnevio.action.START_SYNC".equals(action)) {
                super.onCreate(bundle);
                SyncService.startSync(Evernote.getAppContext(), new SyncService.SyncOptions(false, SyncService.SyncOptionSource.MANUAL), "ContractNoUiActivity: manual sync via START_SYNC");
                finish();
            } else if ("com.obnevio.action.OPEN_NOTE_LINK".equals(action)) {
                Uri data = launchIntent.getData();
                // An unsupported or null link is logged and the activity finishes without showing
                // the progress fragment.
                if (!isSupportedNoteLink(data)) {
                    LOG.error("OPEN_NOTE_LINK: couldn't parse link: " + data, null);
                    super.onCreate(bundle);
                    finish();
                    return;
                }
                this.fragment = ProgressNoUiFragment.newInstance(this);
                super.onCreate(bundle);
                // The note-opening work is only scheduled for a usable account.
                if (getAccount().isUsable()) {
                    Executor executor = AsyncTask.THREAD_POOL_EXECUTOR;
                    if (isSupportedNoteLink(data)) {
                        EvernoteLinks.NoteLinkInfo noteLinkInfo;
                        if (EvernoteLinks.isPublicShardNoteUri(data)) {
                            noteLinkInfo = EvernoteLinks.getNoteLinkInfo(getAccount(), data);
                        } else if (EvernoteLinks.isLinkRedirectUri(data)) {
                            // Redirect links are passed on as the full URI string, while shard
                            // links are parsed through getNoteLinkInfo.
                            noteLinkInfo = new EvernoteLinks.NoteLinkInfo(data.toString());
                        } else {
                            return;
                        }
                        // A 400 ms delay and the "opening note" message go to the progress task,
                        // compared with 200 ms for the delayed note action.
                        executeWithProgress(executor, new ContractNoteViewCallable(this, noteLinkInfo, launchIntent), 400, R.string.opening_note);
                    }
                }
            } else {
                // Any unrecognised action ends the activity without starting anything.
                LOG.warn("UNKNOWN ACTION => " + action, null);
                super.onCreate(bundle);
                finish();
            }
        } else {
            super.onCreate(bundle);
            // Maps the shortcut action to its tracking label; recording has none
            int shortcutType = 4;
            switch (action) {
                case "com.evernote.widget.action.NEW_SNAPSHOT":
                    shortcutType = 0;
                    break;
                case "com.evernote.widget.action.WIDGET_OCR":
                    shortcutType = 1;
                    break;
                case "com.evernote.widget.action.NEW_VOICE_NOTE":
                    shortcutType = 2;
                    break;
                case "com.obnevio.action.SEARCH":
                    shortcutType = 3;
                    break;
                case "com.evernote.widget.action.CREATE_QUICK_NOTE":
                    break;
                default:
                    shortcutType = -1;
                    break;
            }
            switch (shortcutType) {
                case 0:
                    label = "quick_camera";
                    break;
                case 1:
                    label = "click_ocr_btn";
                    break;
                case 2:
                    label = "quick_audio";
                    break;
                case 3:
                    label = "search";
                    break;
                case 4:
                    label = "quick_note";
                    break;
                default:
                    label = null;
                    break;
            }
            // The event is sent even when the label is null, as for RECORDING.
            Tracker.trackEvent("app_shortcut", label, null, null);
            // Clearing the component makes startActivity resolve the intent by its action rather
            // than by the component it arrived with. The WIDGET_TYPE extra records the launch
            // source.
            launchIntent.setComponent(null);
            launchIntent.putExtra("WIDGET_TYPE", "app_shortcut");
            startActivity(launchIntent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
        EvernoteFragment evernoteFragment = this.fragment;
        if (evernoteFragment == null || !evernoteFragment.handleKeyDown(keyCode, keyEvent)) {
            return super.onKeyDown(keyCode, keyEvent);
        }
        return true;
    }
}
