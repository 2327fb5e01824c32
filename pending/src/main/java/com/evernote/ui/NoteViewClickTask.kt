/*
 * Works out what a tap on a note's WebView item points to and acts on it. doInBackground takes the
 * tapped URI string. It first checks the notes provider for an ink signature and otherwise asks
 * the content resolver for the MIME type. onPostExecute then runs on the main thread, stores that
 * type in the fragment's mediaMime and branches on it to show the media context menu, open the
 * gallery, show the ink hint or open the URL. The result is dropped if the fragment is detached or
 * its lifecycleState is below 2.
 */
package com.evernote.ui

import android.database.Cursor
import android.net.Uri
import android.os.AsyncTask
import android.text.TextUtils
import android.view.Gravity
import android.widget.Toast
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.R

internal class NoteViewClickTask(fragment: NoteViewFragment) :
    AsyncTask<String?, Void?, String?>() {
    private val fragment: NoteViewFragment = fragment
    protected override fun doInBackground(vararg params: String?): String? {
        val uri = Uri.parse(params[0])
        NoteViewFragment.LOG.info("handleClick()::doInBackground uri=$uri", null)
        var mime: String? = ""
        val account = fragment.mActivity.account
        val parsedURI =
            Uri.parse(uri.toString().replace("/data", ""))
        var hasInk = false
        var cursor: Cursor? = null
        try {
            cursor = account.notesProvider.query(
                parsedURI,
                arrayOf("ink_signature"),
                null,
                null,
                null
            )
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row's ink_signature counts; a null cursor, no row or an empty
                // signature leaves hasInk false.
                hasInk = !TextUtils.isEmpty(cursor.getString(0))
            }
        } finally {
            if (cursor != null) {
                cursor.close()
            }
        }
        if (hasInk) {
            mime = "ink"
        } else {
            try {
                mime = fragment.mActivity.contentResolver.getType(uri)
            } catch (e: Exception) {
                NoteViewFragment.LOG.error("Exception while trying to get mime type of clicked item", e)
            }
        }
        return mime
    }

    override fun onPostExecute(mime: String?) {
        NoteViewFragment.LOG.debug("onPostExecute() mime=$mime", null)
        if (!fragment.isAttachedToActivity()) {
            return
        }

        if (fragment.lifecycleState >= 2) {
            fragment.mediaMime = mime
            if (mime == null) {
                fragment.openUrlAction(fragment.mediaResourceUri)
            } else if (mime.startsWith("image")) {
                // With a mediaTargetUri, the media context menu opens on the WebView, which is
                // registered only for this call and unregistered right after.
                if (fragment.mediaTargetUri != null) {
                    NoteViewFragment.LOG.debug("mHandleClickTask()::onPostExecute() mime=$mime", null)
                    fragment.mActivity.closeContextMenu()
                    fragment.contextMenuRes = R.menu.note_media_click_context
                    fragment.registerForContextMenu(fragment.webView)
                    fragment.mActivity.openContextMenu(fragment.webView)
                    fragment.unregisterForContextMenu(fragment.webView)
                } else {
                    fragment.openGallery(
                        fragment.mediaResourceUri,
                        fragment.mediaPosition
                    )
                }
            } else if (mime == "ink") {
                ToastUtils.show(
                    R.string.fd_ink_page_edit_dlg_title, Toast.LENGTH_LONG,
                    Gravity.CENTER
                )
                Tracker.trackEvent(
                    "tour", "ink",
                    "note_view_tap", 0L
                )
            } else {
                fragment.openUrlAction(fragment.mediaResourceUri)
            }
        }
    }

}
