/*
 * Looks up the MIME type of a long-pressed item off the main thread and then shows the long-click
 * context menu on the note's WebView. If the lookup fails, the error is logged and mime keeps its
 * initial value.
 */
package com.evernote.ui

import android.net.Uri
import android.os.AsyncTask
import com.obnevio.R

internal class NoteViewLongClickTask(fragment: NoteViewFragment) :
    AsyncTask<String?, Void?, String?>() {
    private val fragment: NoteViewFragment = fragment
    protected override fun doInBackground(vararg params: String?): String? {
        val uri = Uri.parse(params[0])
        NoteViewFragment.LOG.info("handleLongClick()::doInBackground uri=$uri", null)
        var mime: String? = ""
        try {
            mime = fragment.mActivity.contentResolver.getType(uri)
        } catch (e: Exception) {
            NoteViewFragment.LOG.error("Exception while trying to get mime type of clicked item", e)
        }
        return mime
    }

    override fun onPostExecute(mime: String?) {
        if (fragment.isAttachedToActivity()) {
            if (fragment.lifecycleState >= 2) {
                fragment.mediaMime = mime
                fragment.contextMenuRes = R.menu.note_long_click_context
                // Any open context menu is closed first; the WebView is registered only around
                // openContextMenu, so ordinary long presses on it do not open this menu.
                fragment.mActivity.closeContextMenu()
                fragment.registerForContextMenu(fragment.webView)
                fragment.mActivity.openContextMenu(fragment.webView)
                fragment.unregisterForContextMenu(fragment.webView)
            }
        }
    }

}
