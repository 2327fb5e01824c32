package com.evernote.sync;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;

import com.evernote.messages.MessageCard;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.dialog.MaterialDialogActivity;
import com.evernote.ui.helper.DisplayUtils;
import com.evernote.util.AccountUtils;
import com.evernote.util.BackgroundExecutors;
import com.obnevio.R;

import com.evernote.provider.ProviderQueries;
import edam.ErrorCode;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Dialog telling the user a note failed to upload. Send opens SendDataLossLogActivity with the
 * same note details, then closes this one.
 */
public class UpsyncFailureDialogActivity extends MaterialDialogActivity {


    /**
     * Shared by all instances. createLaunchRunnable and onStart check it so that only one copy is
     * shown.
     */
    protected static boolean isVisible = false;

    /** True while this instance is the one that set isVisible. */
    private boolean mSetVisible = false;

    /**
     * This is the runnable that will be invoked to display the upsync
     * failure notice if necessary
     *
     * @param activity  activity to call startActivity on
     * @param noteGuid  guid of the affected note
     * @param isLinked  whether the affected note is linked
     * @return runnable that will start the notice
     */
    public static Runnable createLaunchRunnable(final EvernoteFragmentActivity activity, final String noteGuid, final boolean isLinked) {

        if (AccountUtils.features().isUpsyncFailureDialogSuppressed()) {
            return DisplayUtils.EMPTY_RUNNABLE;
        }

        if (isVisible) {
            return DisplayUtils.EMPTY_RUNNABLE;
        }

        return new Runnable() {

            @Override
            public void run() {

                Cursor c = null;
                try {
                    c = ProviderQueries.forTable("data_loss_reports")
                            .columns("error_code", "param", "do_not_prompt_user")
                            .where("guid=?")
                            .args(noteGuid)
                            .query(activity.getAccount().getDatabase().getWritableDatabase());
                    // No row means there is nothing to report. A row the user already handled has
                    // do_not_prompt_user set to 1 and is skipped.
                    if (c != null && c.moveToFirst()) {
                        if (c.getInt(c.getColumnIndex("do_not_prompt_user")) == 1) {
                            return;
                        }
                        // error_code holds the int from ErrorCode.getValue(). If findByValue
                        // yields null, setErrorCode leaves the code extra unset.
                        final ErrorCode errorCode = ErrorCode.findByValue(c.getInt(c.getColumnIndex("error_code")));
                        final String errorParam = c.getString(c.getColumnIndex("param"));

                        final Intent intent = new UpsyncFailureDialogActivity.UpsyncFailureIntentBuilder()
                                .setNoteGuid(noteGuid)
                                .setLinked(isLinked)
                                .setErrorCode(errorCode)
                                .setErrorParam(errorParam)
                                .buildIntent(activity);

                        // Posted to the UI thread because this code runs on the background
                        // executor.
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                activity.startActivity(intent);
                            }
                        });

                    }
                } catch (Exception e) {
                    log.error("Failed to fetch sync error table", e);
                } finally {
                    // Reached on every path, including the early return for flagged rows, so the
                    // cursor is always closed.
                    if (c != null) {
                        c.close();
                    }
                }

            }
        };
    }

    /**
     * Fetch data loss table in background, then show popup if necessary
     *
     * @param activity    activity to call startActivity on
     * @param noteGuid    guid of affected note
     * @param isLinked    whether the affected note is in a linked notebook
     */
    public static synchronized void showFailureDialogAsync(final EvernoteFragmentActivity activity, final String noteGuid, final boolean isLinked) {
        // Any failure to hand off the runnable, including the executor cast, is logged and not
        // thrown to the caller.
        try {
            ((ThreadPoolExecutor) BackgroundExecutors.executor).execute(createLaunchRunnable(activity, noteGuid, isLinked));
        } catch (Throwable t) {
            log.error(t, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setDialogTitle(R.string.upsync_failure_dlg_title);
        setMessage(R.string.upsync_failure_dlg_body);

        setPositiveButton(R.string.send, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Context context = UpsyncFailureDialogActivity.this;
                SendDataLossLogActivity.SendDataLossLogIntentBuilder builder = new SendDataLossLogActivity.SendDataLossLogIntentBuilder();

                final boolean isVisible = UpsyncFailureDialogActivity.isVisible;
                // Copies every extra so the log dialog reports the same note. The code is the enum
                // name string that setErrorCode stored.
                builder.setErrorCode(getIntent().getStringExtra(UpsyncFailureIntentBuilder.ERROR_CODE_EXTRA));
                builder.setErrorParam(getIntent().getStringExtra(UpsyncFailureIntentBuilder.ERROR_PARAM_EXTRA));
                builder.setLinked(getIntent().getBooleanExtra(UpsyncFailureIntentBuilder.IS_LINKED_EXTRA, false));
                builder.setNoteGuid(getIntent().getStringExtra(UpsyncFailureIntentBuilder.NOTE_GUID_EXTRA));

                final Intent intent = builder.buildIntent(context);
                startActivity(intent);
                //activity should finish once send log is clicked
                finish();
            }
        });

        setNegativeButton(R.string.cancel, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Finishes if either dialog is already showing, so the failure notice never stacks on the
        // log prompt.
        if (isVisible || SendDataLossLogActivity.isVisible) {
            finish();
            return;
        }
        isVisible = true;
        mSetVisible = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mSetVisible) {
            isVisible = false;
            mSetVisible = false;
        }
    }

    @Override
    public MessageCard.CardShowContext getDismissEvent() {
        return null;
    }


    /**
     * Helper to build the intent that starts this activity
     */
    public static class UpsyncFailureIntentBuilder {


        /**
         * Private keys, read only through this builder's constants. SendDataLossLogIntentBuilder
         * uses the same strings.
         */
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
         * @param noteGuid note guid
         * @return this
         */
        public UpsyncFailureIntentBuilder setNoteGuid(String noteGuid) {
            this.noteGuid = noteGuid;
            return this;
        }

        /**
         * set whether the affected note is a linked note or not
         * @param isLinked whether linked
         * @return this
         */
        public UpsyncFailureIntentBuilder setLinked(boolean isLinked) {
            this.isLinked = isLinked;
            return this;
        }

        /**
         * set server exception error code as string
         * @param errorCode error code
         * @return this
         */
        public UpsyncFailureIntentBuilder setErrorCode(ErrorCode errorCode) {
            // A null code leaves the field null. Otherwise the enum constant name is stored, and
            // SendDataLossLogActivity puts that into the ticket text.
            if (errorCode != null) {
                this.errorCode = errorCode.name();
            }
            return this;
        }

        /**
         * set server exception params
         * @param errorParam params
         * @return this
         */
        public UpsyncFailureIntentBuilder setErrorParam(String errorParam) {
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
            Intent ret = new Intent(context, UpsyncFailureDialogActivity.class);
            ret.putExtra(NOTE_GUID_EXTRA, noteGuid);
            ret.putExtra(IS_LINKED_EXTRA, isLinked);
            ret.putExtra(ERROR_CODE_EXTRA, errorCode);
            ret.putExtra(ERROR_PARAM_EXTRA, errorParam);
            return ret;
        }
    }
}
