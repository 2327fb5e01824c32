package com.evernote.context;

import android.os.AsyncTask;

import app.userclient.ContextSourcePref;
import com.evernote.client.Account2;

import java.lang.ref.WeakReference;
import java.util.List;

import logging2.Logger2;

/**
 * Loads the {@link ContextSourcePref} list on a background thread and reports it to a callback.
 */
public class GetContextSourcesPrefsAsyncTask extends AsyncTask<Void, Void, List<ContextSourcePref>> {

    /**
     * Any activity or fragment that wishes to execute {@link GetContextSourcesPrefsAsyncTask} must
     * implement this interface in order to receive call backs.
     */
    public interface SourcePrefsCallback {

        /**
         * Called after the AsyncTask has completed with a non-null list.
         *
         * @param relatedContentSourcePreferenceList the resulting list of
         *                                           {@link ContextSourcePref}'s.
         */
        void onPrefsLoaded(List<ContextSourcePref> relatedContentSourcePreferenceList);

        /**
         * Called when the loaded list is null.
         */
        void onError();

    }

    protected static final Logger2 log = Logger2.forTag("GetContextSourcesPrefsAsyncTask");

    private WeakReference<SourcePrefsCallback> callbackReference;

    private Account2 account;


    /**
     * Constructor. The {@link SourcePrefsCallback} is wrapped in a {@link WeakReference} to prevent
     * leaks.
     *
     * @param callback the implementation that should receive a call back from {@link GetContextSourcesPrefsAsyncTask#onPostExecute(List)}.
     */
    public GetContextSourcesPrefsAsyncTask(Account2 account, SourcePrefsCallback callback) {
        // The callback is held weakly. The caller must keep a strong reference to it until the
        // task finishes.
        super();

        // cache the parameters
        callbackReference = new WeakReference<>(callback);
        this.account = account;
    }


    /**
     * If the AsyncTask is cancelled, log the action and do nothing more.
     */
    @Override
    protected void onCancelled() {
        // AsyncTask calls this instead of onPostExecute after cancel(), so no callback method
        // runs.
        log.debug("onCancelled - called", null);

        super.onCancelled();
    }


    /**
     * Load the {@link ContextSourcePref} list on a background thread.
     *
     * @param voids pass nothing
     * @return a {@link List} of {@link ContextSourcePref}s, or null on failure.
     */
    @Override
    protected List<ContextSourcePref> doInBackground(Void... voids) {
        // Runs on a background thread. A null result is treated as a failure in onPostExecute.
        return ContextManager.getInstance().getSourcePrefs(account);
    }


    /**
     * Pass the loaded list, or an error, to the callback unless the task was cancelled.
     *
     * @param relatedContentSourcePreferenceList the loaded list of source preferences, or null on failure
     */
    @Override
    protected void onPostExecute(List<ContextSourcePref> relatedContentSourcePreferenceList) {
        // check to see if we've been cancelled
        if (isCancelled()) {
            // A cancelled task reports nothing, not even onError().
            log.debug("onPostExecute - isCancelled() is true; returning now", null);
            return;
        }

        // fetch the interface from the WeakReference
        final SourcePrefsCallback listener = callbackReference.get();

        // check that the listener interface is still available
        if (listener == null) {
            // The host has been collected, so the result is dropped.
            log.warn("onPostExecute - interface in mCallbackInterfaceWeakRef is null; returning now", null);
            return;
        }

        // a null list means that loading failed
        if (relatedContentSourcePreferenceList == null) {
            // Exactly one of onError() or onPrefsLoaded() is called, and only when the task was
            // not cancelled and the callback is still reachable.
            log.debug("onPostExecute - passed parameter relatedContentSourcePreferenceList is null; calling errorFetchingSourcePrefs()", null);

            listener.onError();

        } else {
            // pass back the list of sources to the callback reference
            listener.onPrefsLoaded(relatedContentSourcePreferenceList);
        }
    }

    /**
     * Private, so outside callers must supply an account and a callback. Without them,
     * callbackReference would be null in onPostExecute.
     */
    private GetContextSourcesPrefsAsyncTask() {
    }
}
