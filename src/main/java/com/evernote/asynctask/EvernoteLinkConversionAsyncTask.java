/*
 * Converts links in a piece of note markup into a SpannableStringBuilder on a background thread,
 * using a PublicLinkParser built for the account. The builder, or the exception that stopped the
 * conversion, is then delivered to the callback on the main thread.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;
import android.text.SpannableStringBuilder;

import com.evernote.client.Account2;
import com.evernote.note.composer.PublicLinkParser;

public class EvernoteLinkConversionAsyncTask {

    // Output callback
    protected final TaskCallback callback;

    // Parser that converts links in the input. Available to subclasses
    protected final PublicLinkParser parser;

    public EvernoteLinkConversionAsyncTask(Account2 account,
            Context ctx,
            TaskCallback<SpannableStringBuilder> callback) {
        // A null context fails here with IllegalArgumentException before any field is set.
        if (ctx == null) {
            throw new IllegalArgumentException();
        }
        this.callback = callback;
        parser = new PublicLinkParser(account);
    }

    public void convertLinks(final CharSequence enml) {

        try {
            AsyncTask<Void, Void, SpannableStringBuilder> task = new AsyncTask<Void, Void, SpannableStringBuilder>() {

                // Container for exceptions which occur during processing
                Exception error;

                @Override
                protected void onCancelled() {
                    callback.onPreExecute();
                }

                @Override
                protected SpannableStringBuilder doInBackground(
                        Void... params) {
                    // Stays null if linkify throws, so the callback then gets the exception
                    // together with a null builder.
                    SpannableStringBuilder ssb = null;
                    try {
                        ssb = parser.linkify(enml);
                    } catch (Exception e) {
                        error = e;
                    }
                    return ssb;
                }

                @Override
                protected void onPostExecute(SpannableStringBuilder ssb) {
                    callback.onPostExecute(error, ssb);
                }

            };
            task.execute();
        } catch (Exception e) {
            // If creating or starting the task throws, the callback gets the exception
            // synchronously on the caller's thread with a null builder.
            callback.onPostExecute(e, null);
        }
    }
}
