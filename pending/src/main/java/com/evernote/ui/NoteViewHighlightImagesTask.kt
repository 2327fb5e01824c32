/*
 * Collects highlight rectangles for images that match the keyword search, working off the main
 * thread. It passes them to the page's highlightImages JavaScript function. doInBackground builds
 * the JSON array and onPostExecute loads it into the WebView.
 */
package com.evernote.ui

import android.os.AsyncTask
import android.text.TextUtils
import org.json.JSONArray
import org.json.JSONObject

internal class NoteViewHighlightImagesTask(fragment: NoteViewFragment) :
    AsyncTask<Void?, Void?, String?>() {
    private val fragment: NoteViewFragment = fragment
    override fun doInBackground(vararg params: Void?): String? {
        NoteViewFragment.LOG.info("highlightImages()::doInBackground", null)
        val hashList: List<String> = fragment.keywordSearchInfo.resourceHighlightableImages
        val rectangles = JSONArray()
        for (hash in hashList) {
            // This is checked once per hash so a cancelled task stops early; AsyncTask then calls
            // onCancelled instead of onPostExecute.
            if (isCancelled) {
                NoteViewFragment.LOG.info("highlightImages()::is canceled", null)
                return null
            }
            val rect: JSONObject =
                fragment.keywordSearchInfo.getHighlightedRegion(hash) ?: continue
            rectangles.put(rect)
        }
        // Hashes without a region are skipped; if none is found the result is [], which is not
        // empty, so highlightImages([]) still runs.
        return rectangles.toString()
    }

    override fun onPostExecute(jsonString: String?) {
        if (!fragment.isAttachedToActivity()) {
            return
        }
        NoteViewFragment.LOG.info("highlightImages()::onPostExecute()=$jsonString", null)
        if (!TextUtils.isEmpty(jsonString)) {
            fragment.webView
                .loadUrl("javascript:highlightImages($jsonString);")
        }
    }
}
