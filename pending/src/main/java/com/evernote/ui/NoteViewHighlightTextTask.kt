package com.evernote.ui

import android.os.AsyncTask
import org.json.JSONObject

internal class NoteViewHighlightTextTask(fragment: NoteViewFragment) :
    AsyncTask<Void?, Void?, String?>() {
    private val fragment: NoteViewFragment = fragment
    override fun doInBackground(vararg params: Void?): String? {
        NoteViewFragment.LOG.info("highlightText()::doInBackground", null)
        return fragment.keywordSearchInfo.getHighlightableKeywords()
    }

    override fun onPostExecute(keywordsJson: String?) {
        if (!fragment.isAttachedToActivity()) {
            return
        }
        NoteViewFragment.LOG.info("highlightText()::onPostExecute$keywordsJson", null)
        // The JSON is passed as a quoted, escaped string literal, so highlight() gets a string; a null result
        // appears as the text null.
        fragment.webView.loadUrl("javascript:highlight(${JSONObject.quote(keywordsJson.toString())});")
    }
}
