/*
 * Collects draft attachments for export on a background thread, then shows a dialog where they can
 * be chosen. Progress dialog 306 is shown in onPreExecute and is removed on every path through
 * onPostExecute that runs. Lists filled in doInBackground are read in onPostExecute.
 */
package com.evernote.ui.note

import android.app.AlertDialog
import android.os.AsyncTask
import com.evernote.note.composer.Attachment
import com.evernote.ui.NewNoteFragment
import com.evernote.ui.helper.AttachmentExportAdapter
import com.obnevio.R

internal class ExportTask(val fragment: SingleNoteFragment) : AsyncTask<Void, Void, String?>() {
    var attachments: ArrayList<Attachment>? = null
    var options: ArrayList<AttachmentExportAdapter.AttachmentItem>? = null

    override fun onPreExecute() {
        super.onPreExecute()
        // If the fragment has already exited, the task is cancelled before dialog 306 is shown, so
        // onPostExecute does not run.
        if(fragment.mbIsExited) {
            cancel(false)
            return
        }
        fragment.betterShowDialog(306)
    }

    override fun doInBackground(vararg params: Void?): String? {
        // Returning here leaves attachments and options null.
        if(isCancelled || fragment.mbIsExited) {
            return null
        }
        attachments = ArrayList()
        options = ArrayList()

        (fragment as? NewNoteFragment<*>)?.mergeDraftResources(attachments!!, options!!)
        return null
    }

    override fun onPostExecute(s: String?) {
        // When the fragment is detached or may not show dialogs, the only work done is removing
        // the progress dialog.
        if(!fragment.isAttachedToActivity() || !fragment.isDialogAllowed()) {
            fragment.betterRemoveDialog(306)
            return
        }

        val mActivity = fragment.mActivity
        val a = attachments
        val b = options
        // One adapter backs the list, the item-click listener and the OK listener, so OK sees the
        // items that were toggled.
        val d_ = AttachmentExportAdapter(mActivity, a, b)
        val dialog = AlertDialog.Builder(mActivity)
                .setTitle(R.string.export_res)
                .setCancelable(true)
                .setAdapter(d_, NoOpDialogClickListener(fragment))
                .setNegativeButton(R.string.cancel, DismissNoOpClickListener(fragment))
                .setOnCancelListener(EmptyCancelListener(fragment))
                .setPositiveButton(R.string.ok, MultiChoiceClickListener(fragment, d_))
                .create()
        dialog.listView.onItemClickListener = CheckableItemClickListener(fragment, d_)
        dialog.show()
        // When the export dialog can be shown, dialog 306 is removed only after it is shown.
        fragment.betterRemoveDialog(306)
    }
}
