/*
 * Base for background tasks that show an indeterminate, cancelable please-wait dialog over the
 * given activity while they run. onPreExecute creates and shows the dialog; cancelling it calls
 * cancel(true), which routes completion to onCancelled instead of onPostExecute. onCancelled, and
 * onPostExecute while the task is still live, dismiss a showing dialog and clear mDialog.
 * Subclasses supply doInBackground and can override createProgressDialog.
 */
package com.evernote.ui.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.obnevio.R;
import logging2.Logger2;

public abstract class EvernoteAsyncTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    protected static final Logger2 LOGGER = Logger2.forTag("EvernoteAsyncTask");

    /**
     * Must be non-null: it backs the dialog and the finishing check.
     */
    protected Activity mActivity;

    private ProgressDialog mDialog;

    public EvernoteAsyncTask(Activity activity) {
        mActivity = activity;
    }

    protected ProgressDialog createProgressDialog() {
        ProgressDialog dialog = new ProgressDialog(mActivity);
        dialog.setMessage(mActivity.getString(R.string.please_wait));
        dialog.setIndeterminate(true);
        dialog.setCancelable(true);
        return dialog;
    }

    protected boolean isCanceledOrFinishing() {
        return isCancelled() || mActivity.isFinishing();
    }

    @Override
    protected void onCancelled() {
        if (mDialog != null) {
            if (mDialog.isShowing()) {
                mDialog.dismiss();
                mDialog = null;
            }
        }
        super.onCancelled();
    }

    @Override
    protected void onPostExecute(Result result) {
        if (isCanceledOrFinishing()) {
            return;
        }
        // Errors from dismissing are logged so that super.onPostExecute still runs.
        try {
            if (mDialog != null) {
                if (mDialog.isShowing()) {
                    mDialog.dismiss();
                    mDialog = null;
                }
            }
        } catch (Exception e) {
            LOGGER.error("onPostExecute::error", e);
        }
        super.onPostExecute(result);
    }

    @Override
    protected void onPreExecute() {
        mDialog = createProgressDialog();
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                // Interrupts doInBackground if it is running and makes the framework call
                // onCancelled in place of onPostExecute.
                cancel(true);
            }
        });
        mDialog.show();
        super.onPreExecute();
    }

}
