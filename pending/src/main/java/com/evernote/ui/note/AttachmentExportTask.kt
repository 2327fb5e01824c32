/*
 * Gathers a note's attachments off the main thread, then either sends them to the material library
 * or shows a checkable export list. onPreExecute shows dialog 306 unless the fragment has exited.
 * doInBackground fills two parallel lists through collectAttachments. onPostExecute runs only
 * while the fragment is attached and its note is ready: it removes that dialog and takes one of
 * the two paths.
 */
package com.evernote.ui.note

import android.app.AlertDialog
import android.os.AsyncTask
import com.evernote.client.SyncService
import com.evernote.note.composer.Attachment
import com.evernote.ui.helper.AttachmentExportAdapter
import com.evernote.util.ToastUtils
import com.obnevio.R

internal class AttachmentExportTask(private val fragment: SingleNoteFragment, private val toMaterialLibrary: Boolean) : AsyncTask<Void?, Void?, String?>() {
    var attachments: ArrayList<Attachment>? = null
    var attachmentItems: ArrayList<AttachmentExportAdapter.AttachmentItem>? = null

    override fun onPreExecute() {
        super.onPreExecute()
        if (fragment.mbIsExited) {
            // cancel(false) marks the task cancelled, so doInBackground's isCancelled check skips
            // collection and AsyncTask calls onCancelled in place of onPostExecute.
            cancel(false)
            return
        }
        fragment.betterShowDialog(306)
    }

    override fun doInBackground(vararg params: Void?): String? {
        if (!isCancelled && !fragment.mbIsExited) {
            attachments = ArrayList()
            attachmentItems = ArrayList()
            fragment.collectAttachments(attachments, attachmentItems)
        }
        return null
    }

    override fun onPostExecute(result: String?) {
        if (fragment.isAttachedToActivity && fragment.isNoteReady()) {
            if (toMaterialLibrary) {
                fragment.betterRemoveDialog(306)
                // While a sync is running the export is refused with the failure toast; dialog 306
                // has already been removed at this point.
                if (SyncService.isSyncing()) {
                    ToastUtils.show(R.string.attachment_export_to_material_library_fail)
                    return
                }
                fragment.showExportProgress()
                MaterialExportHelper.convertToMaterials(attachments, fragment.account, object : ExportCallback {
                    override fun onError() {
                        fragment.hideExportProgress()
                        ToastUtils.show(R.string.attachment_export_to_material_library_fail)
                    }
                })
                return
            }
            val adapter = AttachmentExportAdapter(fragment.mActivity, attachments, attachmentItems)
            val alertDialog = AlertDialog.Builder(fragment.mActivity)
                .setTitle(R.string.export_res)
                .setCancelable(true).setAdapter(adapter, NoopConfirmListener(fragment))
                .setNegativeButton(R.string.cancel, NoopClickListener(fragment))
                .setOnCancelListener(EmptyCancelListener(fragment))
                .setPositiveButton(R.string.ok, AttachmentChoiceListener(fragment, adapter))
                .create()
            // This is set after create(), which builds the list. It replaces the item-click
            // listener that setAdapter wired, so taps go to CheckItemClickListener instead.
            alertDialog.listView.onItemClickListener = CheckItemClickListener(
                fragment,
                adapter
            )
            alertDialog.show()
            fragment.betterRemoveDialog(306)
        }
    }
}
