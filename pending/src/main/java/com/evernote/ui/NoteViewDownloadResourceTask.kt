/*
 * Resolves a note resource to a readable provider URI off the main thread, then opens it, plays it
 * or offers to download it. onPreExecute shows dialog 301 and doInBackground fills a
 * ResourceResult. onPostExecute removes that dialog and chooses what to do from the MIME type and
 * the action passed to the constructor. A null result or a thrown exception ends in an error
 * dialog instead.
 */
package com.evernote.ui

import android.app.AlertDialog
import android.content.DialogInterface
import android.net.Uri
import android.os.AsyncTask
import android.os.ParcelFileDescriptor
import com.evernote.publicinterface.ProviderContract
import com.evernote.ui.helper.DisplayUtils
import com.evernote.ui.helper.DraftResourceQueries
import com.evernote.util.FileUtils2
import com.evernote.util.FileUtils2
import com.obnevio.R
import java.io.IOException

internal class NoteViewDownloadResourceTask(fragment: NoteViewFragment, action: String?) :
    AsyncTask<Uri?, Void?, NoteViewFragment.ResourceResult?>() {
    private val fragment: NoteViewFragment
    /**
     * When null, audio is played directly; when set, the user chooses between playing and
     * downloading.
     */
    private val action: String?

    init {
        this.fragment = fragment
        this.action = action
    }

    public override fun onPreExecute() {
        fragment.showDialog(301)
        super.onPreExecute()
    }

    protected override fun doInBackground(vararg params: Uri?): NoteViewFragment.ResourceResult? {
        var descriptor: ParcelFileDescriptor? = null
        val resourceResult: NoteViewFragment.ResourceResult = com.evernote.ui.ResourceResult()
        try {
            val contentUri =
                Uri.parse(params[0].toString().replace("/data", ""))
            // The resource URI is built from the account's user id, the linked flag, the note guid
            // and the resource hash that DraftResourceQueries finds for the stripped content URI.
            val resultUri = ProviderContract.ResourceUriBuilder.buildUri(
                fragment.getAccount().getUserId(), fragment.isLinked, fragment.getNoteGuid(),
                DraftResourceQueries.getResourceHash(
                    fragment.getAccount(),
                    contentUri
                )
            )

            // The descriptor is opened read-only just to check that the resource can be read; the
            // finally block closes it, and that block also runs after the return below.
            descriptor = fragment.mActivity.contentResolver.openFileDescriptor(resultUri, "r")
            if (descriptor == null) {
                return null
            }
            // The mime field receives what getFileName returns; it later serves as the dialog
            // title and as the last argument to openResource.
            resourceResult.mime =
                DraftResourceQueries.getFileName(fragment.mActivity.getAccount(), resultUri)
            resourceResult.uri = resultUri

            // this should fetch the content size for us
            resourceResult.length = FileUtils2.getContentSize(
                fragment.mActivity
                    .applicationContext, resultUri, null
            )
            return resourceResult
        } catch (e: Exception) {
            NoteViewFragment.LOG.error("Error downloading::" + params[0] + e.toString(), e)
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
        return null
    }

    override fun onPostExecute(resourceResult: NoteViewFragment.ResourceResult?) {
        if (!fragment.isAttachedToActivity()) {
            return
        }
        if (fragment.lifecycleState < 2) {
            return
        }
        fragment.removeDialog(301)
        // The message is chosen from the network state when the result arrives: an
        // unreachable-network message or a generic load error.
        if (resourceResult == null || resourceResult.uri == null) {
            fragment.betterShowDialog(
                302,
                if (DisplayUtils.isNetworkUnreachable(fragment.mActivity)) R.string.network_is_unreachable else R.string.note_load_error_msg
            )
            return
        }
        val uri: Uri? = resourceResult.uri
        val mime = resourceResult.mime
        var sMime: String
        try {
            sMime = FileUtils2.getMimeType(uri, fragment.mActivity.applicationContext)
            fragment.resourceMime = sMime
            NoteViewFragment.LOG.info(
                "downloadRes/onPostExecute - overloading uri: " + resourceResult.uri + ", mime: " + sMime + ", action: " + action,
                null
            )
            if (sMime.startsWith("audio/")) {
                // With no action and playAudio returning true, nothing else happens; if playback
                // is refused, control falls through to openResource below.
                if (action == null && fragment.playAudio(resourceResult.uri)) {
                    return
                } else if (action != null) {
                    val actions = arrayOf<CharSequence>(
                        fragment.mActivity.resources.getString(R.string.play),
                        fragment.mActivity.resources.getString(R.string.download)
                    )
                    var title = mime
                    // The size suffix is added only for a positive length, so a zero or unknown
                    // size leaves mime alone as the title.
                    if (resourceResult.length > 0) {
                        title =
                            mime + " (" + DisplayUtils.formatFileSize(resourceResult.length) + ")"
                    }
                    val builder = AlertDialog.Builder(fragment.mActivity)
                    builder.setTitle(title)
                    builder.setItems(actions, object : DialogInterface.OnClickListener {
                        override fun onClick(dialogInterface: DialogInterface, i: Int) {
                            // Item 0 is Play, falling back to openResource when playAudio refuses;
                            // item 1 is Download, which passes the resolved URI as a string.
                            if (i == 0) {
                                if (!fragment.playAudio(uri)) {
                                    fragment.openResource(uri, sMime, mime)
                                }
                            } else if (i == 1) {
                                fragment.downloadResource(
                                    fragment.getAccount(), uri.toString(),
                                    fragment.getNoteGuid(), fragment.isLinked
                                )
                            }
                        }
                    })
                    builder.create().show()
                    return
                }
            }
            fragment.openResource(uri, sMime, mime)
        } catch (e: Exception) {
            fragment.betterShowDialog(311)
            NoteViewFragment.LOG.info("downloadRes/onPostExecute - failed to open note resource: ", e)
        }
    }

}
