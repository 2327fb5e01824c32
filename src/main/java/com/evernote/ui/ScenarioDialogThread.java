/*
 * Test-settings helper. After a short pause it stores the chosen storage migration test scenario.
 * Then, on the UI thread, it may ask the user to log out or to force-stop the app, as the dialog
 * texts request. The logout prompt wins: when the account is active and logoutScenario is 1, the
 * force-stop prompt is skipped even if forceStopScenario is 1. The force-stop prompt also needs
 * AccountUtils' file helper to report itself available. A FileNotFoundException from that helper
 * silently suppresses the prompt.
 */
package com.evernote.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;

import com.evernote.client.StorageMigrationJob;
import com.evernote.util.AccountUtils;
import com.obnevio.R;

import java.io.FileNotFoundException;

class ScenarioDialogThread extends Thread {

    final TestPreferenceActivity activity;

    final int logoutScenario;

    final int forceStopScenario;

    ScenarioDialogThread(TestPreferenceActivity act, int logoutScenario, int forceStop) {
        this.activity = act;
        this.logoutScenario = logoutScenario;
        this.forceStopScenario = forceStop;
    }

    @Override
    public void run() {
        try {
            // The 200 ms pause runs on this background thread. An interrupt only ends it early,
            // and the scenario is still stored.
            Thread.sleep(200);
        } catch (InterruptedException e) {
        }
        StorageMigrationJob.setTestScenario(this.logoutScenario);

        // No dialog is built for a finishing activity. The dialogs are created on the UI thread
        // through runOnUiThread.
        if (!activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (activity.getAccount().isActive() && logoutScenario == 1) {
                        if (logoutScenario == 1) {
                            // Both the OK button and cancelling only close this dialog. The user
                            // has to log out through settings.
                            new AlertDialog.Builder(activity).setTitle("Logout request").setMessage("Setting this scenario requires user to logout.\n Please goto Settings/Account Info/Log out.").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                @Override
                                public void onCancel(DialogInterface dialog) {
                                }
                            }).create().show();
                        }
                    } else {
                        if (forceStopScenario == 1) {
                            try {
                                if (AccountUtils.file()
                                                .isAvailable()) {
                                    new AlertDialog.Builder(activity).setTitle("Force to stop app request").setMessage("Setting this scenario requires app to be restarted.\n Please goto Google Settings/App Management and click to \"Force to Stop\" button.").setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming moves the task to the background rather
                                            // than finishing the activity, leaving the force-stop
                                            // to the user.
                                            activity.moveTaskToBack(true);
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {

                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                        }
                                    }).create().show();
                                }
                            } catch (FileNotFoundException e1) {
                            }
                        }
                    }
                }
            });
        }
    }
}
