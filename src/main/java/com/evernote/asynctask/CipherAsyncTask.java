/*
 * Runs a text-and-passphrase cipher off the main thread and reports back through a TaskCallback.
 * runCipher builds an AsyncTask whose background step calls EvernoteEncryption and catches any
 * exception rather than letting it escape. onPostExecute then passes the exception and the result
 * to the callback, so a failure arrives as a non-null exception with a null result.
 */
package com.evernote.asynctask;

import android.content.Context;
import android.os.AsyncTask;

import com.evernote.android.encryption.EvernoteEncryption;

import logging2.Logger2;

public class CipherAsyncTask {
    protected TaskCallback<String> callback;

    static {
        Logger2.forClass(CipherAsyncTask.class);
    }

    public CipherAsyncTask(Context context, TaskCallback<String> taskCallback) {
        if (context != null) {
            this.callback = taskCallback;
            return;
        }
        throw new IllegalArgumentException();
    }

    public AsyncTask<Void, Void, String> runCipher(String text, String passphrase, String algorithm) {
        try {
            AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
                Exception exception;

                @Override
                protected void onCancelled() {
                    CipherAsyncTask.this.callback.onPreExecute();
                }

                @Override
                protected String doInBackground(Void... params) {
                    try {
                        // Only the exact, case-sensitive string "AES" selects aesCipher; any other
                        // value, including null, falls back to defaultCipher.
                        return "AES".equals(algorithm) ? EvernoteEncryption.aesCipher(text, passphrase) : EvernoteEncryption.defaultCipher(text, passphrase);
                    } catch (Exception e) {
                        this.exception = e;
                        return null;
                    }
                }

                @Override
                protected void onPostExecute(String result) {
                    CipherAsyncTask.this.callback.onPostExecute(this.exception, result);
                }
            };
            task.execute(new Void[0]);
            return task;
        } catch (Exception e) {
            // If building or starting the task throws, the callback still receives the error, and
            // the caller gets null instead of a task.
            this.callback.onPostExecute(e, null);
            return null;
        }
    }
}
