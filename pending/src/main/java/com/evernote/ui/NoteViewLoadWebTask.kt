/*
 * Builds the content URI that the note's WebView loads and starts the load. onPreExecute swaps the
 * reload button and inner info view for the loading view. doInBackground prepares keyword search
 * state when needed and builds the URI. onPostExecute stores it in pendingUrl and hands it to the
 * WebView, but only while the note helper is still open.
 */
package com.evernote.ui

import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.view.View
import com.evernote.publicinterface.ProviderContract

internal class NoteViewLoadWebTask(fragment: NoteViewFragment) :
    AsyncTask<Uri?, Void?, Uri?>() {
    private val fragment: NoteViewFragment = fragment
    override fun onPreExecute() {
        super.onPreExecute()
        NoteViewFragment.LOG.info("mLoadWebTask::onPreExecute()", null)
        fragment.reloadButton.visibility = View.GONE
        fragment.loadingInfoInner.visibility = View.GONE
        fragment.loadingInfoView.visibility = View.VISIBLE
        fragment.checkBoxBlockInterface.reset()
    }

    override fun doInBackground(vararg uris: Uri?): Uri? {
        if (isCancelled) {
            return null
        }
        val baseUri = uris[0]
        if (fragment.extraKeyPresent) {
            // With a search key present, any primary and secondary tasks are cancelled and cleared
            // before keywordSearchInfo is re-initialised from baseUri and the intent's EXTRA_KEY
            // string.
            if (fragment.primaryTask != null) {
                fragment.primaryTask!!.cancel(true)
                fragment.primaryTask = null
            }
            if (fragment.secondaryTask != null) {
                fragment.secondaryTask!!.cancel(true)
                fragment.secondaryTask = null
            }

            fragment.keywordSearchInfo.init(
                baseUri,
                fragment.mActivity.intent.getStringExtra("EXTRA_KEY")
            )
        }

        // get out of here if cancelled for any reason
        if (isCancelled) {
            return null
        }
        // True when the note helper returns any highlighted tasks for index 0; it is passed into
        // the built URI together with isResize.
        val isAnyHighlightedTask = !TextUtils.isEmpty(
            fragment.noteHelper!!.getHighlightedTasks(
                0
            )
        )
        val isResize = fragment.canFitToScreen && fragment.fitToScreen
        val account = fragment.getAccount()
        // Linked notes use LinkedNotesContract and other notes use NoteDirectUris, with the same
        // arguments.
        return if (fragment.isLinked) {
            ProviderContract.LinkedNotesContract.buildContentUri(
                account.getAccountInfo().getUserId(),
                fragment.getNoteGuid(), null, false, isResize, isAnyHighlightedTask
            )
        } else {
            ProviderContract.NoteDirectUris.buildContentUri(
                account.getAccountInfo().getUserId(),
                fragment.getNoteGuid(), null, false, isResize, isAnyHighlightedTask
            )
        }
    }

    override fun onPostExecute(webUri: Uri?) {
        if (!fragment.isAttachedToActivity()) {
            return
        }
        if (fragment.noteHelper == null || fragment.noteHelper!!.isClosed) {
            return
        }
        NoteViewFragment.LOG.info(
            "mLoadWebTask::onPostExecute()::mbIsFitToScreenPossible=" + fragment.canFitToScreen
                    + " title =" + fragment.noteHelper!!.getTitle(0), null
        )
        // finally submit the url to be loaded
        fragment.pendingUrl = webUri!!.toString()
        NoteViewFragment.LOG.info("loadWebView()::loading=" + fragment.pendingUrl, null)
        fragment.checkBoxBlockInterface.noteGuid = fragment.getNoteGuid()
        fragment.webView.loadUrl(fragment.pendingUrl!!)
    }
}
