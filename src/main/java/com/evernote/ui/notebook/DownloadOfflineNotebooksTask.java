/*
 * Applies the user's pending choices about offline notebooks and linked-notebook sync modes,
 * running off the UI thread. Four guid lists are built from the bundles passed in. Each non-empty
 * list becomes one batched provider update matched by a guid IN clause. The batches that set
 * offline to false or sync_mode to META also clear that notebook's cached resources. Every batch
 * has its own try, so a failing batch is logged and the later ones still run. A sync is then
 * requested whatever the outcome, a toast says whether any batch succeeded, and the fragment's
 * pages are refreshed on the UI thread.
 */
package com.evernote.ui.notebook;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.client.SyncEvent2;
import com.evernote.client.SyncService;
import com.evernote.provider.ResourceProvider;
import com.evernote.publicinterface.ProviderContract;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import app.types.NotebookPrivilegeLevel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the fragment, the activity and seven bundles keyed by notebook guid; run only reads the
 * bundles and never writes to them.
 */
class DownloadOfflineNotebooksTask implements Runnable {

    final NotebookFragment fragment;
    final Bundle offlineOnState;
    final Bundle offlineOnChanges;
    final Bundle offlineOffState;
    final Bundle offlineOffChanges;
    final Bundle metaSyncState;
    final Bundle metaSyncChanges;
    final Bundle syncModeValues;
    final EvernoteFragmentActivity activity;

    /**
     * The seven bundles are taken by position only, so a caller must pass them in exactly this
     * order or the lists built in run read the wrong data.
     */
    DownloadOfflineNotebooksTask(NotebookFragment notebookFragment, Bundle bundle, Bundle bundle2, Bundle bundle3, Bundle bundle4, Bundle bundle5, Bundle bundle6, Bundle bundle7, EvernoteFragmentActivity evernoteFragmentActivity) {
        this.fragment = notebookFragment;
        this.offlineOnState = bundle;
        this.offlineOnChanges = bundle2;
        this.offlineOffState = bundle3;
        this.offlineOffChanges = bundle4;
        this.metaSyncState = bundle5;
        this.metaSyncChanges = bundle6;
        this.syncModeValues = bundle7;
        this.activity = evernoteFragmentActivity;
    }

    /**
     * Builds one ? placeholder per guid so the guids go in as selection args; three guids give
     * "guid IN (?,?,?)". Every caller checks that the list is non-empty before building the
     * clause.
     */
    private static String guidInClause(List<String> guids) {
        return "guid IN (" + TextUtils.join(",", Collections.nCopies(guids.size(), "?")) + ")";
    }

    @Override
    public void run() {
        ArrayList<String> makeOnline = new ArrayList<String>();
        ArrayList<String> makeOffline = new ArrayList<String>();
        ArrayList<String> changeLinkedSyncToAll = new ArrayList<String>();
        ArrayList<String> changeLinkedSyncToMeta = new ArrayList<String>();
        // A guid joins makeOnline only if it is a key of offlineOnState and offlineOnChanges holds
        // true for it. getBoolean returns false for a missing key, so guids absent from the
        // changes bundle are skipped.
        for (String guid : this.offlineOnState.keySet()) {
            if (!this.offlineOnChanges.getBoolean(guid)) continue;
            makeOnline.add(guid);
        }
        // Keys of offlineOffState go to makeOffline when offlineOnChanges holds true for them.
        for (String guid : this.offlineOffState.keySet()) {
            if (!this.offlineOnChanges.getBoolean(guid)) continue;
            makeOffline.add(guid);
        }
        for (String guid : this.offlineOffChanges.keySet()) {
            if (!this.metaSyncState.getBoolean(guid)) continue;
            changeLinkedSyncToAll.add(guid);
        }
        // A guid is queued for META only when metaSyncState is true for it and its stored
        // privilege does not map to NONE. A guid missing from syncModeValues reads as 0 before the
        // lookup.
        for (String guid : this.metaSyncChanges.keySet()) {
            if (!this.metaSyncState.getBoolean(guid) || NotebookPrivilegeLevel.Companion.fromValue(this.syncModeValues.getInt(guid)) == NotebookPrivilegeLevel.NONE)
                continue;
            changeLinkedSyncToMeta.add(guid);
        }
        Context context = Evernote.getAppContext();
        // changed becomes true only after a batch's update returns without throwing, and it
        // chooses which toast is shown at the end.
        boolean changed = false;
        ContentValues contentValues = new ContentValues();
        // Marks the collected notebooks offline in the notebook table. The download tracking runs
        // only if the update did not throw.
        if (makeOnline.size() > 0) {
            contentValues.put("offline", Boolean.TRUE);
            try {
                this.fragment.getAccount().getTimeProvider().update(ProviderContract.NotebookUri.CONTENT_URI, contentValues, guidInClause(makeOnline), makeOnline.toArray(new String[0]));
                changed = true;
                NotebookFragment.trackDownloadedNotebooks(this.fragment, makeOnline);
            }
            catch (Exception e) {
                NotebookFragment.LOG.error("downloadOfflineNotebooks()", (Throwable)e);
            }
        }
        if (makeOffline.size() > 0) {
            // A fresh ContentValues is used for each batch so keys from an earlier batch are not
            // carried into this update.
            contentValues = new ContentValues();
            contentValues.put("offline", Boolean.FALSE);
            try {
                this.fragment.getAccount().getTimeProvider().update(ProviderContract.NotebookUri.CONTENT_URI, contentValues, guidInClause(makeOffline), makeOffline.toArray(new String[0]));
                // The cache is cleared only after the row update returns; if the update throws,
                // the cached data is left in place.
                ResourceProvider.clearNotebookCache(this.activity, this.activity.getAccount(), makeOffline);
                changed = true;
            }
            catch (Exception e) {
                NotebookFragment.LOG.error("downloadOfflineNotebooks()", (Throwable)e);
            }
        }
        // This batch and the next write to the linked notebook table, storing the privilege
        // level's int value in sync_mode.
        if (changeLinkedSyncToAll.size() > 0) {
            contentValues = new ContentValues();
            contentValues.put("sync_mode", Integer.valueOf(NotebookPrivilegeLevel.ALL.getValue()));
            try {
                this.fragment.getAccount().getTimeProvider().update(ProviderContract.LinkedNotebookUri.CONTENT_URI, contentValues, guidInClause(changeLinkedSyncToAll), changeLinkedSyncToAll.toArray(new String[0]));
                changed = true;
                NotebookFragment.trackDownloadedNotebooks(this.fragment, changeLinkedSyncToAll);
            }
            catch (Exception e) {
                NotebookFragment.LOG.error("downloadOfflineNotebooks()", (Throwable)e);
            }
        }
        if (changeLinkedSyncToMeta.size() > 0) {
            contentValues = new ContentValues();
            contentValues.put("sync_mode", Integer.valueOf(NotebookPrivilegeLevel.META.getValue()));
            try {
                this.fragment.getAccount().getTimeProvider().update(ProviderContract.LinkedNotebookUri.CONTENT_URI, contentValues, guidInClause(changeLinkedSyncToMeta), changeLinkedSyncToMeta.toArray(new String[0]));
                // Switching to META also drops the linked notebooks' cached resources, mirroring
                // the offline-false batch above.
                ResourceProvider.clearLinkedNotebookCache(this.activity, this.activity.getAccount(), changeLinkedSyncToMeta);
                changed = true;
            }
            catch (Exception e) {
                NotebookFragment.LOG.error("downloadOfflineNotebooks()", (Throwable)e);
            }
        }
        // Runs after all four batches, even when no list had entries or every update failed.
        SyncService.setSyncPending(false);
        SyncService.requestSync(context, null, "downloadOfflineNotebooks," + DownloadOfflineNotebooksTask.class.getName());
        if (changed) {
            ToastUtils.show(R.string.making_notebooks_offline, 0, 0);
            SyncService.postEvent(new SyncEvent2.NotebookUpdated(this.fragment.getAccount()), true);
        } else {
            ToastUtils.show(R.string.no_changes_made, 0, 0);
        }
        // run executes on a worker thread, so the fragment refresh is posted to the UI thread.
        this.activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                fragment.refreshFragments();
            }
        });
    }
}
