/*
 * Shows a dialog asking the user to send a diagnostic report about a note that hit a data-related
 * server error, and files that report as a support ticket from a background task. The note guid,
 * linked flag, error code and parameter travel in intent extras written by
 * SendDataLossLogIntentBuilder and read back by the task. After the send attempt, the task sets
 * do_not_prompt_user on the note's data_loss_reports row. A static isVisible flag, claimed in
 * onStart and released in onStop, keeps a second copy of the dialog from staying open.
 */
package com.evernote.sync;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.evernote.Evernote;
import com.evernote.client.Account2;
import com.evernote.client.EvernoteService;
import com.evernote.client.VersionChecker;
import com.evernote.constants.Constants;
import com.evernote.messages.MessageCard;
import com.evernote.thrift.ThriftException;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.util.DiagnosticReport;
import com.evernote.util.SendLogTask;
import com.evernote.util.ToastUtils;
import com.obnevio.R;

import edam.EDAMNotFoundException;
import edam.EDAMSystemException;
import edam.EDAMUserException;
import app.userclient.SupportTicket;

import java.io.File;
import java.lang.ref.WeakReference;

public class SendDataLossLogActivity extends MaterialDialogActivity {

    /**
     * Shared by all instances and also read by UpsyncFailureDialogActivity, which finishes itself
     * while this dialog is showing.
     */
    protected static boolean isVisible = false;
    /**
     * True while this instance is the one that set isVisible.
     */
    private boolean ownsVisibleFlag = false;
    /**
     * Sets do_not_prompt_user to 1 on the note's row, which UpsyncFailureDialogActivity checks
     * before opening its dialog. A missing guid skips the write, and a database error is logged
     * and dropped.
     */
    protected Runnable doNotPromptUpdater = new Runnable() {

        @Override
        public void run() {
            if (TextUtils.isEmpty(getNoteGuid(SendDataLossLogActivity.this))) {
                return;
            }
            Account2 account = getAccount();
            try {
                SQLiteDatabase db = account.getDatabase().getWritableDatabase();
                ContentValues vals = new ContentValues();
                vals.put("do_not_prompt_user", 1);
                // Only an existing row changes, and if no row has this guid the update touches
                // nothing.
                db.update("data_loss_reports", vals, "guid=?", new String[] { getNoteGuid(SendDataLossLogActivity.this) });
            } catch (Exception e) {
                log.error("Failed to persist do not show flag", e);
            }

        }
    };

    /**
     * Returns the note guid extra of the given activity's intent
     */
    static String getNoteGuid(SendDataLossLogActivity sendDataLossLogActivity) { return sendDataLossLogActivity.getIntent().getStringExtra(SendDataLossLogIntentBuilder.NOTE_GUID_EXTRA); }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setDialogTitle(R.string.error_found_send_logs_title);

        ((TextView) findViewById(R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
        // The privacy policy link is built from the account's service URL and placed in the HTML
        // body, and the LinkMovementMethod set just above makes it tappable.
        setMessageText(Html.fromHtml(String.format(getString(R.string.error_found_send_logs_body_with_privacy_policy),
                Constants.getPrivacyPolicyUrl(getAccount().getAccountInfo().getServiceUrl()))));

        setNegativeButton(R.string.cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismissDialog();
            }
        });

        setPositiveButton(R.string.send, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap starts a new task, and the dialog is dismissed only when a task
                // completes.
                new SendDataLossLogTask(SendDataLossLogActivity.this).execute();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Another instance already holds the flag, so this one closes without taking it, and its
        // onStop then leaves the flag alone.
        if (isVisible) {
            finish();
            return;
        }
        isVisible = true;
        ownsVisibleFlag = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only the instance that set the flag clears it, so a duplicate that finished at once
        // cannot clear it while the first dialog is still shown.
        if (ownsVisibleFlag) {
            isVisible = false;
            ownsVisibleFlag = false;
        }
    }

    @Override
    public MessageCard.CardShowContext getDismissEvent() {
        return null;
    }

    /**
     * Task to run in background to send log. Upon completion, will show a toast and also dismiss the dialog.
     * <br>Set a boolean flag in the table to not prompt user to send again
     */
    protected static class SendDataLossLogTask extends SendLogTask {

        /**
         * Weak so the task does not keep a closed activity alive, and each step returns early once
         * the activity is gone.
         */
        WeakReference<SendDataLossLogActivity> activityRef;

        public SendDataLossLogTask(SendDataLossLogActivity activity) {
            super(activity);
            activityRef = new WeakReference<SendDataLossLogActivity>(activity);
        }

        @Override
        protected void afterPostExecute(File f) {

            SendDataLossLogActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            // Reached after doInBackgroundInternal returns, whatever happened when filing the
            // ticket.
            ToastUtils.show(R.string.logs_sent_successfully);
            activity.dismissDialog();
        }

        @Override
        protected File doInBackgroundInternal() {

            SendDataLossLogActivity activity = activityRef.get();
            if (activity == null) {
                return null;
            }

            boolean isVisible = SendDataLossLogActivity.isVisible;

            // These are the extras written by SendDataLossLogIntentBuilder, and an absent string
            // reads as null while the linked flag defaults to false.
            final String guid = activity.getIntent().getStringExtra(SendDataLossLogIntentBuilder.NOTE_GUID_EXTRA);
            final boolean isLinked = activity.getIntent().getBooleanExtra(SendDataLossLogIntentBuilder.IS_LINKED_EXTRA, false);
            final String errorCode = activity.getIntent().getStringExtra(SendDataLossLogIntentBuilder.ERROR_CODE_EXTRA);
            final String errorParam = activity.getIntent().getStringExtra(SendDataLossLogIntentBuilder.ERROR_PARAM_EXTRA);
            try {
                SupportTicket ticket = DiagnosticReport.buildFeedbackReport(activity.getAccount(), mContext, guid, isLinked);
                // For example, error code DATA_REQUIRED with a null parameter gives the subject
                // "Note Report - DATA_REQUIRED null".
                ticket.setSubject("Note Report - " + errorCode + " " + errorParam);
                ticket.setIssueDescription("Note Report for " + errorCode + " " + errorParam);

                ticket.addToTags("mute");
                ticket.addToTags("customer_content");
                ticket.addToTags("for_product_team");
                // Filed through a session for the activity's account, and any exception is logged
                // by the catch below.
                EvernoteService.getSession(Evernote.getAppContext(), activity.getAccount().getAccountInfo()).fileSupportTicket(ticket);
            } catch (Exception e) {
                SendLogTask.LOGGER.error(e, null);
            }
            // Runs after the attempt whether or not filing succeeded, so the user is not asked
            // again about this note.
            activity.doNotPromptUpdater.run();
            return null;
        }
    }


    /**
     * Helper to build the intent that starts this activity
     */
    public static class SendDataLossLogIntentBuilder {


        private static final String NOTE_GUID_EXTRA = "NOTE_GUID_EXTRA";
        private static final String IS_LINKED_EXTRA = "IS_LINKED_EXTRA";
        private static final String ERROR_CODE_EXTRA = "ERROR_CODE_EXTRA";
        private static final String ERROR_PARAM_EXTRA = "ERROR_PARAM_EXTRA";

        private String noteGuid;
        private boolean isLinked;
        private String errorCode;
        private String errorParam;


        /**
         * set the note guid
         *
         * @param noteGuid note guid
         * @return this
         */
        public SendDataLossLogIntentBuilder setNoteGuid(String noteGuid) {
            this.noteGuid = noteGuid;
            return this;
        }

        /**
         * set whether the affected note is a linked note or not
         *
         * @param isLinked whether linked
         * @return this
         */
        public SendDataLossLogIntentBuilder setLinked(boolean isLinked) {
            this.isLinked = isLinked;
            return this;
        }

        /**
         * set server exception error code as string
         *
         * @param errorCode error code
         * @return this
         */
        public SendDataLossLogIntentBuilder setErrorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        /**
         * set server exception params
         *
         * @param errorParam params
         * @return this
         */
        public SendDataLossLogIntentBuilder setErrorParam(String errorParam) {
            this.errorParam = errorParam;
            return this;
        }


        /**
         * build the intent
         *
         * @param context context to build from
         * @return built intent
         */
        public Intent buildIntent(Context context) {
            // Fields left unset go in as null, or false for isLinked, and that is what the task
            // reads back.
            Intent ret = new Intent(context, SendDataLossLogActivity.class);
            ret.putExtra(NOTE_GUID_EXTRA, noteGuid);
            ret.putExtra(IS_LINKED_EXTRA, isLinked);
            ret.putExtra(ERROR_CODE_EXTRA, errorCode);
            ret.putExtra(ERROR_PARAM_EXTRA, errorParam);
            return ret;
        }
    }
}
