/*
 * Handles the answer to the homepage "exists" request sent by checkNoteExists. It stops and hides
 * the spinner that request started, then passes the flag to whichever share dialog is current. A
 * body that cannot be parsed, or a failure, leaves the spinner untouched.
 */
package com.obnevio.share.dialog

import android.view.View
import android.widget.ImageView
import app.net.callback.ResponseHandler as Callback
import kotlin.jvm.internal.Ref
import org.json.JSONException
import org.json.JSONObject

class NoteExistsCallback(private val loadingView: Ref.ObjectRef<ImageView?>) : Callback() {
    override fun onSuccess(code: Int, body: String) {
        val json = try {
            JSONObject(body)
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        } ?: return
        // A missing or non-boolean "exists" key reads as false, so the dialog shows the
        // unpublished state.
        val exists = json.optBoolean("exists")
        loadingView.element!!.clearAnimation()
        loadingView.element!!.visibility = View.GONE
        // A dialog closed before the answer came has nothing to update.
        ShareNoteDialog.currentDialog?.updatePublishState(exists)
    }

    override fun onFailure(code: Int, body: String) {}
}
