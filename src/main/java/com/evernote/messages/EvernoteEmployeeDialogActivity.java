/*
 * Update prompt for devices with a signed-in account whose isBusinessIdFour is true; it appears
 * only while isOfflineMode() is true. showUpdateDialogIfEmployee checks both conditions and then
 * asks MessageManager to show the EVERNOTE_EMPLOYEE dialog at the main-activity trigger point. The
 * download button reads an update feed on a new thread and opens its download URL with an
 * ACTION_VIEW intent. A failure is logged and shown as a toast on the UI thread, while "later"
 * just dismisses the dialog.
 */
package com.evernote.messages;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.messages.MessageCard.CardShowContext;
import com.evernote.messages.MessageTrigger.TriggerPoint;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.util.CrashReporter;
import com.obnevio.R;
import logging2.Logger2;
import app.update.UpdateFeed;

public class EvernoteEmployeeDialogActivity extends MaterialLargeDialogActivity {

    protected static final Logger2 LOGGER = Logger2.forClass(EvernoteEmployeeDialogActivity.class);

    public static void showUpdateDialogIfEmployee(Activity activity) {
        // Proceeds only when isOfflineMode() is true and an employee account is signed in;
        // no card is passed to showDialog.
        if (!Evernote.isOfflineMode()) {
            return;
        }

        if (hasEmployeeAccount()) {
            MessageManager.getInstance().showDialog(activity, null, CardShowContext.EVERNOTE_EMPLOYEE, TriggerPoint.MAIN_ACTIVITY);
        }
    }

    /** One of the accounts on the device is an employee's (business id 4, as EvernoteEmployeeDialogProducer tells). */
    private static boolean hasEmployeeAccount() {
        // Returns at the first logged-in match; with no accounts, or none that match, the result
        // is false.
        for (com.evernote.client.Account2 account : com.evernote.util.AccountUtils.accountManager().getAccounts()) {
            if (account.isLoggedIn() && account.getAccountInfo().isBusinessIdFour()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public CardShowContext getDismissEvent() {
        // Dismissals are reported under the same show context that showUpdateDialogIfEmployee
        // passes to showDialog.
        return CardShowContext.EVERNOTE_EMPLOYEE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCoverBackground(getResources().getColor(R.color.app_update_bg));
        setCoverImageResource(R.raw.new_update_illo);
        setDialogTitle(R.string.evernote_employee_dialog_title);
        setMessage(R.string.evernote_employee_dialog_message);
        setNegativeButton(R.string.update_later, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismissDialog();
            }
        });
        setPositiveButton(R.string.download, new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                new Thread() {

                    @Override
                    public void run() {
                        try {
                            // fetch the update feed off the main thread
                            UpdateFeed feed = new UpdateFeed("https://s3.amazonaws.com/app-builds/android/internal/update_v2.xml");
                            // The feed's download URL is parsed and handed to whatever app handles
                            // ACTION_VIEW for it.
                            Intent download = new Intent(Intent.ACTION_VIEW, Uri.parse(feed.getDownloadUrl()));
                            startActivity(download);
                        } catch (final Exception e) {
                            LOGGER.error("Error getting download url and starting download", e);
                            // A toast must be made on the UI thread, so the error is posted there;
                            // its text includes the exception's toString().
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    Toast.makeText(EvernoteEmployeeDialogActivity.this, String.format(getString(R.string.evernote_employee_dialog_error), e.toString()), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                    }
                }.start();

                // Runs right after the thread starts, so the dialog closes without waiting for the
                // feed; the thread still uses this activity to start the download or show the
                // toast.
                dismissDialog();
            }
        });
    }
}
