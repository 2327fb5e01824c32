/*
 * Routes one View click to one of four actions, chosen by the integer type given at construction,
 * with target and extra cast to whatever that action needs. Type 1 forwards to the excerpt edit
 * fragment's save handler. Type 2 opens the library screen from a screenshot activity. Type 0
 * dismisses a dialog and opens location settings, and any other value sends a tracking string and
 * then requests an OCR attachment. Callers must pair each type with matching argument classes,
 * since a mismatch only fails with a ClassCastException when the click happens.
 */
package com.obnevio.everheadset.ui

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.BetterFragmentActivity
import com.evernote.ui.NoteAttachmentDialog.AttachmentType
import com.obnevio.databinding.LayoutFragmentCyrilinExcerptEditBinding
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptEditFragment
import com.obnevio.library.LibraryActivity
import com.obnevio.library.ScreenshotActivity

class ActionClickListener(
    private val target: Any,
    private val extra: Any?,
    private val type: Int
) : View.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(v: View?) {
        when (type) {
            1 -> EMExcerptEditFragment.onSaveClick(
                target as LayoutFragmentCyrilinExcerptEditBinding,
                extra as EMExcerptEditFragment,
                v
            )
            2 -> openLibrary(
                target as ScreenshotActivity,
                extra as Uri?
            )
            0 -> onActionClick(
                (target as AlertDialog),
                (extra as BluetoothPermissionBaseActivity)
            )
            else -> {
                // Casts to function types are unchecked because of erasure, so a lambda of the
                // wrong shape only fails when it is invoked.
                val trackDataCallback = target as (String) -> Unit
                val block = extra as (AttachmentType) -> Unit
                trackDataCallback.invoke("insert_block_OCR")
                block.invoke(AttachmentType.OCR)
            }
        }
    }

    private fun onActionClick(
        dialog: AlertDialog, activity: BetterFragmentActivity
    ) {
        dialog.dismiss()
        activity.startActivity(Intent("android.settings.LOCATION_SOURCE_SETTINGS"))
    }

    /**
     * Passes the uri as the intent data even when it is null, then finishes the screenshot
     * activity so it does not stay under the library on the back stack.
     */
    private fun openLibrary(activity: ScreenshotActivity, uri: Uri?) {
        val intent = Intent()
        intent.setClass(activity, LibraryActivity::class.java)
        intent.data = uri
        activity.startActivity(intent)
        activity.finish()
    }
}
