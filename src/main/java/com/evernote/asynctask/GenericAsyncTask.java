/*
 * Wraps a CallableTask so its call() runs off the main thread on a fresh AsyncTask built for each
 * execute call, with the outcome, a value or an exception, delivered to the same callback's
 * onPostExecute.
 */
package com.evernote.asynctask;

import android.os.AsyncTask;

import java.util.concurrent.Executor;

/**
 * Runs a CallableTask on an AsyncTask and reports both the result and any exception through
 * onPostExecute.
 */
public class GenericAsyncTask<Result> {
    protected CallableTask<Result> callback;

    /**
     * A null callback is rejected at once rather than failing later on the background thread.
     */
    public GenericAsyncTask(CallableTask<Result> callbackTask) {
        if (callbackTask == null) {
            throw new IllegalArgumentException();
        }
        this.callback = callbackTask;
    }

    /**
     * Each call builds a new AsyncTask, so calling execute again runs the callback again. A null
     * executor falls back to AsyncTask.execute; if starting the task throws, for example when the
     * executor rejects it, the error reaches onPostExecute with a null result on the caller's
     * thread.
     */
    public void execute(Executor executor) {
        try {
            AsyncTask<Void, Void, Result> task = new AsyncTask<Void, Void, Result>() {
                Exception exception;

                @Override
                protected void onCancelled(Result result) {
                    GenericAsyncTask.this.callback.onPreExecute();
                }

                @Override
                protected void onPostExecute(Result result) {
                    GenericAsyncTask.this.callback.onPostExecute(exception, result);
                }

                @Override
                protected Result doInBackground(Void... params1) {
                    // An exception from call() is kept and passed to onPostExecute with a null
                    // result instead of propagating.
                    try {
                        return GenericAsyncTask.this.callback.call();
                    } catch (Exception e) {
                        exception = e;
                        return null;
                    }
                }
            };
            if (executor != null) {
                task.executeOnExecutor(executor, new Void[0]);
            } else {
                task.execute(new Void[0]);
            }
        } catch (Exception e) {
            this.callback.onPostExecute(e, null);
        }
    }
}
