/*
 * Short-lived activity that retargets an incoming widget intent and then finishes. The OCR action
 * goes to MainActivity and every other action to WidgetNewNoteActivity, in a cleared new task.
 * With a NOTEBOOK_GUID extra, it first checks the notebook on a background task behind a
 * cancelable loading dialog, swapping in an updated GUID if needed, and launches from
 * onPostExecute. The RECORDING action instead starts RecordingActivity for the default account,
 * unless a sign-in screen has to be shown first.
 */
package com.evernote.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;

import com.evernote.android.permission.PermissionHelper;
import com.evernote.asynctask.CallableTask;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.client.Account2;
import com.evernote.client.tracker.Tracker;
import com.evernote.ui.landing.AuthLaunchUtils;
import com.evernote.ui.widget.LoadingDialog;
import com.evernote.util.AccountUtils;
import com.evernote.util.DrawableUtil;
import com.evernote.client.EvernoteService;
import com.evernote.widget.WidgetActionsSettingsActivity;
import com.obnevio.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.record.ui.RecordingActivity;
import com.obnevio.utils.QuickNoteHelper;
import logging2.Logger2;

public class WidgetNewNoteReroutingActivity extends Activity {

    protected static final Logger2 log = Logger2.forClass(WidgetNewNoteReroutingActivity.class);

    protected LoadingDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        final Intent intent = getIntent();

        // The incoming intent itself is reused, so all widget extras travel to the target
        // activity.
        if ("com.evernote.widget.action.WIDGET_OCR".equals(intent.getAction())) {
            intent.setClass(this, MainActivity.class);
            intent.putExtra("extra_from_widget_ocr", true);
        } else {
            intent.setClass(this, WidgetNewNoteActivity.class);
        }
        // NEW_TASK with CLEAR_TASK starts the target as the root of a fresh task and removes any
        // activities already in that task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

        DrawableUtil.prepareIntent(intent, this);

        if (intent.hasExtra("NOTEBOOK_GUID")) {
            final String guid = intent.getStringExtra("NOTEBOOK_GUID");
            CallableTask callableTask = new CallableTask<Object>() {

                @Override
                public void onPreExecute() {
                    if (isFinishing()) {
                        return;
                    }
                    progressDialog.dismiss();
                }

                @Override
                public void onPostExecute(Exception error, Object answer) {
                    // After the user cancels the dialog, isFinishing is true here, so nothing is
                    // launched.
                    if (isFinishing()) {
                        log.debug("WidgetNewNoteReroutingActivity:Activity has finished before async task", null);
                        return;
                    }

                    // Only OCR launches are tracked here. A missing WIDGET_TYPE is labelled
                    // "other".
                    if ("com.evernote.widget.action.WIDGET_OCR".equals(intent.getAction())) {
                        String action = WidgetActionsSettingsActivity.WidgetAction.OCR.getTrackerAction();
                        String label = intent.getStringExtra("WIDGET_TYPE");
                        if (label == null) {
                            label = "other";
                        }
                        Tracker.trackEvent("new_note", action, label);
                    }

                    startActivity(intent);
                    finish();
                    progressDialog.dismiss();
                }

                @Override
                public Object call() throws Exception {
                    // Runs off the UI thread. An intent with no account falls back to the default
                    // account.
                    Account2 account = AccountUtils.accountManager().getAccountFromIntent(intent);
                    if (account == null) {
                        log.warn("WidgetNewNoteReroutingActivity: null account from intent", null);
                        account = AccountUtils.accountManager().getDefaultAccount();
                    }

                    // Replaces the GUID only when the notebook cannot be found. getUpdatedGuid is
                    // called with 0 as its last argument.
                    if (!account.getNoteStoreProvider().notebookExists(guid, false)) {
                        intent.putExtra("NOTEBOOK_GUID", EvernoteService.getUpdatedGuid(account, guid, 0));
                    }
                    return null;
                }
            };
            GenericAsyncTask task = new GenericAsyncTask<>(callableTask);
            // Created before task.execute, because the task's callbacks dismiss it.
            progressDialog = new LoadingDialog(this);
            progressDialog.setMessage(getString(R.string.processing));
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling abandons the launch, because onPostExecute checks isFinishing.
                    finish();
                }
            });
            progressDialog.show();
            task.execute(null);
            // The launch continues in onPostExecute.
            return;
        }
        // Recording builds a new intent, so the original widget extras are not passed on. The
        // notebook and the default account are put in it instead.
        if ("com.evernote.widget.action.RECORDING".equals(intent.getAction())) {
            Intent newIntent = new Intent(this, RecordingActivity.class);
            QuickNoteHelper.INSTANCE.putNotebookGuidExtra(newIntent);
            AccountUtils.accountManager().putAccountInIntent(newIntent, AccountUtils.defaultAccount());
            // If a sign-in screen is launched, this activity just finishes and recording does not
            // start.
            if (AuthLaunchUtils.launchAuthActivityIfNeeded(
                    getBaseContext(), AccountUtils.defaultAccount())) {
                finish();
            } else {
                startActivity(newIntent);
                finish();
            }

        } else {
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        // Passes permission results to PermissionHelper first, then to the superclass.
        PermissionHelper.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
