/*
 * Upsell card for the desktop client, in Mac, Windows or combined variants chosen by upsellType,
 * each with its own strings and images. onCreate reads the type from the intent and, unless saved
 * state shows the email was already sent, starts UpsellEmailTask. That task shows a cancelable
 * progress dialog and asks the account's session to send the upsell email in the background. On
 * success it records hasSentEmail and dismisses the dialog; on failure, or when the dialog is
 * cancelled, the activity is finished. hasSentEmail is saved across recreation so the email is not
 * sent again.
 */
package com.evernote.ui.upsell;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evernote.Evernote;
import com.evernote.client.EvernoteService;
import com.obnevio.R;

import logging2.Logger2;

public class DesktopUpsellFragment extends AbstractUpsellFragment {

    protected static final Logger2 DESKTOP_LOG = Logger2.forTag("DesktopUpsellFragment");

    /**
     * Non-null only while a send is pending. It is cleared by onPostExecute and onDestroy, and
     * checked by the dialog's cancel listener.
     */
    protected UpsellEmailTask emailTask;
    protected boolean hasSentEmail;
    // 0 = Mac, 1 = Windows, anything else = Mac and Windows
    private int upsellType;
    private static final String SI_SENT_EMAIL = "SI_SENT_EMAIL";

    public DesktopUpsellFragment() {
        hasSentEmail = false;
        upsellType = 0;
        emailTask = null;
    }

    @Override
    public String getToolbarTitle() {
        final int resId;
        // Any type other than 0 or 1 selects the combined Mac and Windows title, as in the other
        // per-type getters.
        if (upsellType == 0) {
            resId = R.string.upsell_for_mac;
        } else if (upsellType == 1) {
            resId = R.string.upsell_for_windows;
        } else {
            resId = R.string.upsell_for_mac_and_windows;
        }
        return mActivity.getString(resId);
    }

    @Override
    protected String getCardTitle() {
        final int resId;
        if (upsellType == 0) {
            resId = R.string.upsell_mac_card_title;
        } else if (upsellType == 1) {
            resId = R.string.upsell_windows_card_title;
        } else {
            resId = R.string.upsell_mac_windows_card_title;
        }
        return mActivity.getString(resId);

    }

    @Override
    protected String getCardDescription() {
        // Only the Mac variant has a description; for other types, null makes the base class hide
        // the description view.
        String stringToReturn = null;
        if (upsellType == 0) {
            stringToReturn = mActivity.getString(R.string.upsell_mac_card_description);
        }
        return stringToReturn;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected int getMainImageId() {
        if (upsellType == 0) {
            return R.drawable.screenshot_mac_01;
        } else if (upsellType == 1) {
            return R.drawable.screenshot_win_01;
        }
        // Any type other than 0 or 1 falls back to the Mac image.
        return R.drawable.screenshot_mac_01;
    }

    @Override
    protected String getStepsText() {
        // Joins the three step strings, one per line, into the body text shown under the headline.
        return String.format("%1$s\n%2$s\n%3$s", mActivity.getString(R.string.upsell_desktop_step1),
                mActivity.getString(R.string.upsell_desktop_step2),
                mActivity.getString(R.string.upsell_desktop_step3));
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    protected int[] getScreenshotIds() {
        if (upsellType == 0) {
            return new int[]{
                    R.drawable.screenshot_mac_02,
                    R.drawable.screenshot_mac_03,
                    R.drawable.screenshot_mac_04
            };
        } else if (upsellType == 1) {
            return new int[]{
                    R.drawable.screenshot_win_02,
                    R.drawable.screenshot_win_03,
                    R.drawable.screenshot_win_04
            };
        }
        // The combined variant mixes images from both platforms.
        return new int[]{
                R.drawable.screenshot_mac_02,
                R.drawable.screenshot_mac_01,
                R.drawable.screenshot_win_04
        };
    }

    @Override
    protected String getHeadline() {
        return mActivity.getString(R.string.upsell_almost_there);
    }

    @Override
    public Dialog buildDialog(int id) {
        // Id 1 is the progress dialog shown while the email is sent; other ids go to the base
        // class.
        if (id == 1) {
            ProgressDialog progressDialog = new ProgressDialog(mActivity);
            progressDialog.setMessage(mActivity.getString(R.string.please_wait));
            progressDialog.setIndeterminate(true);
            progressDialog.setCancelable(true);
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancelling while a send is pending stops the task and leaves the screen.
                    // Once the task has finished, emailTask is null and cancelling does nothing
                    // more.
                    if (emailTask != null) {
                        emailTask.cancel(true);
                        finishActivity();
                    }
                }
            });
            return progressDialog;
        } else {
            return super.buildDialog(id);
        }
    }

    @Override
    public void onCreate(Bundle savedState) {

        // The type is read before super.onCreate. Without an intent or an extra it stays 0, the
        // Mac variant.
        Intent intent = mActivity.getIntent();
        if (intent != null) {
            upsellType = intent.getIntExtra("EXTRA_UPSELL_TYPE", 0);
        }
        super.onCreate(savedState);


        // Restores the sent flag so a recreated fragment does not start another send.
        if (savedState != null) {
            hasSentEmail = savedState.getBoolean(SI_SENT_EMAIL, false);
        }

        if (!hasSentEmail) {
            emailTask = new UpsellEmailTask();
            emailTask.execute();
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a pending send and removes its dialogs so neither outlives the fragment.
        if (emailTask != null) {
            emailTask.cancel(true);
            betterRemoveAllDialogs();
            emailTask = null;
        }
        super.onDestroy();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putBoolean(SI_SENT_EMAIL, hasSentEmail);
        super.onSaveInstanceState(outState);
    }

    @Override
    public String getScreenName() {
        return "DesktopUpsellFragment";
    }

    @Override
    protected String getFragmentName() {
        return "DesktopUpsellFragment";
    }

    @Override
    public int getDialogId() {
        return 2400;
    }

    /**
     * onPreExecute and onPostExecute run on the main thread around the background send. A
     * cancelled AsyncTask skips onPostExecute, so cancel paths rely on the cancel listener or
     * onDestroy for cleanup.
     */
    private class UpsellEmailTask extends AsyncTask<Void, Void, Boolean> {

        @Override
        protected void onPreExecute() {
            betterShowDialog(1);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Any exception here is logged and reported as false, which finishes the activity
                // in onPostExecute.
                EvernoteService.getSession(Evernote.getAppContext(), getAccount().getAccountInfo()).sendUpsellEmail();
                return true;
            } catch (Exception e) {
                DESKTOP_LOG.error("error sending upsell email", e);
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean success) {
            if (success != null && success) {
                hasSentEmail = true;
                betterRemoveDialog(1);
            } else {
                finishActivity();
            }
            emailTask = null;
        }
    }
}
