/*
 * Handles a request to join a share: onCreate checks the network, then builds an
 * ApplyJoinPresenter and feeds it the URL from the "scheme" extra. The activity exposes public
 * methods that show or dismiss two separate loading dialogs, show an apply-tips dialog, open the
 * joined note, or cancel. The presenter is released and nulled in cancelJoin or onDestroy,
 * whichever comes first. Opening a note always finishes this activity.
 */
package com.obnevio.profile.join;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.evernote.MiscUtils;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import dialog.AlertDialogs;
import dialog.DialogCallback;
import dialog.DialogHost;
import flags.FeatureFlags.NoteActivityProvider;

/**
 * 处理申请加入各种分享的入口
 */
public class ApplyJoinActivity extends EvernoteFragmentActivity implements DialogCallback, DialogHost {

    /**
     * Package-visible so ApplyJoinRunnable can call requestPermission on it; it is null until
     * onCreate builds it and again after release.
     */
    ApplyJoinPresenter joinHelper;

    /**
     * Fetch and join progress use separate fields so each can be dismissed on its own without
     * touching the other.
     */
    private ProgressDialog fetchDialog;
    private ProgressDialog joinDialog;

    /**
     * Prefers the view intent from the current account's note helper; if that returns null, it
     * builds an explicit intent to the note activity class carrying the guid. Either intent gets
     * the store URL derived from shardId, and this activity finishes after launching it.
     */
    private void openNote(String guid, String shardId) {
        Intent it = AccountUtils.accountManager().getAccount().getNoteHelper().getViewNoteIntent(guid, true);
        if (it == null) {
            it = new Intent("com.obnevio.action.VIEW_NOTE");
            it.setClass(this, NoteActivityProvider.getActivityClass());
            it.putExtra("note_guid", guid);
            // CLEAR_TOP reuses an existing note activity in the task instead of stacking another
            // copy on top.
            it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        it.putExtra("NOTE_STOREURL", com.evernote.task.util.StoreUrlUtil.getStoreUrl(shardId));

        MiscUtils.appendAndLog(new StringBuilder("shardId"), shardId, LOGGER, null);

        startActivity(it);
        finish();
    }

    @Override
    public boolean isPinLockable() {
        return true;
    }

    /**
     * The null check covers calls made before showJoinLoading has ever created the dialog.
     */
    public void dismissJoinDialog() {
        if (joinDialog != null) {
            joinDialog.dismiss();
        }
    }

    public void dismissFetchDialog() {
        if (fetchDialog != null) {
            fetchDialog.dismiss();
        }
    }

    /**
     * Nulling joinHelper after release keeps onDestroy, which follows finish, from releasing it a
     * second time.
     */
    public void cancelJoin() {
        if (joinHelper != null) {
            joinHelper.release();
            joinHelper = null;
        }
        finish();
    }

    /**
     * Success and redirect both end in the same note-opening path with the same guid and shard.
     */
    public void onJoinSuccess(String guid, String shardId) {
        openNote(guid, shardId);
    }

    public void onJoinRedirect(String guid, String shardId) {
        openNote(guid, shardId);
    }

    public void showJoinLoading() {
        // Each call creates a new dialog and overwrites the field, so only the latest one can be
        // dismissed through it; this activity is passed as the dialog callback.
        joinDialog = AlertDialogs.createLoadingDialog(
                this, getResources().getString(R.string.loading_apply_join)
                , this);
        joinDialog.show();
    }

    public void showApplyTips() {
        // The join progress dialog is closed first so the tips dialog is not shown beneath it.
        if (joinDialog != null) {
            joinDialog.dismiss();
        }
        // Confirming the tips dialog runs this runnable, which closes the activity.
        Runnable finishRunnable = new FinishActivityRunnable(this);
        AlertDialogs.createConfirmDialog(this
                , getResources().getString(R.string.dialog_apply_tips_title)
                , getResources().getString(R.string.dialog_apply_tips_message)
                , getResources().getString(R.string.dialog_apply_tips_btn_ok)
                , ""
                , this
                , finishRunnable
                , null
        ).show();
    }

    public void showFetchLoading() {
        fetchDialog = AlertDialogs.createLoadingDialog(
                this, getResources().getString(R.string.loading_fetching_public_link_privilege)
                , this);
        fetchDialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a network the activity closes before reading extras, so no presenter is ever
        // created.
        if (DisplayUtils.isNetworkUnreachable(this)) {
            ToastUtils.show(getResources().getString(R.string.network_is_unreachable), Toast.LENGTH_LONG);
            finish();
            return;
        }
        Bundle bundle = getIntent().getExtras();
        // With no extras no presenter is created and nothing further starts; a missing "scheme"
        // key hands null to onNewUrl.
        if (bundle != null) {
            String url = bundle.getString("scheme");
            joinHelper = new ApplyJoinPresenter(this);
            joinHelper.onNewUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Open dialogs are dismissed here so they do not outlive the destroyed window.
        if (fetchDialog != null) {
            fetchDialog.dismiss();
        }

        if (joinDialog != null) {
            joinDialog.dismiss();
        }
        if (joinHelper != null) {
            joinHelper.release();
            joinHelper = null;
        }
    }


}
