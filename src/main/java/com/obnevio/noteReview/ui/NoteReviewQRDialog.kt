/*
 * Shows a QR code in a full-width dialog along the bottom of the screen, with buttons to save the
 * image to the shared Pictures collection or copy a text handle to the clipboard. The image and
 * the text both depend on whether the signed-in account's service URL has the production prefix,
 * which is checked again on every call. onCreate builds the binding and attaches both click
 * listeners, so the buttons work only after it has run. The caller's copy callback runs after each
 * copy.
 */
package com.obnevio.noteReview.ui

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.os.Environment
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import com.evernote.Evernote
import com.evernote.ui.helper.DisplayUtils
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.databinding.DialogNoteReviewQrCodeBinding
import com.obnevio.task.util.showToastRes

class NoteReviewQRDialog(cxt: Context, private val copyCallback: (() -> Unit)?) :
    AlertDialog(cxt, R.style.public_notebook_dialog_style) {
    private val ctx: Context = cxt
    /**
     * Stays null until onCreate inflates the layout, and every use checks for null first.
     */
    private var binding: DialogNoteReviewQrCodeBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.dialog_note_review_qr_code,
            null,
            false
        )
        // If inflation gives no binding, no content view is set and every later binding step in
        // onCreate is skipped.
        if (binding != null) {
            setContentView(binding!!.root)
        }

        // Full width with bottom gravity makes the dialog sit as a strip along the lower edge of
        // the screen.
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
        window?.attributes?.height = WindowManager.LayoutParams.WRAP_CONTENT
        window?.attributes?.gravity = Gravity.BOTTOM
        setCanceledOnTouchOutside(true)
        val qrCodeDrawableId = qrCodeDrawableId()
        binding?.qrCodeImage?.setImageResource(qrCodeDrawableId)
        binding?.saveButton?.setOnClickListener(this::saveQrCodeToAlbum)
        binding?.copyButton?.setOnClickListener(this::onCopyClicked)
    }

    companion object {
        /** A button's click, as the dialog's own listeners handle it: the save button saves the image, the copy button copies. */
        @JvmStatic
        fun onButtonClick(dialog: NoteReviewQRDialog, view: View) {
            // Views are compared by identity with the bound buttons, so any other view, or a call
            // made before the binding exists, does nothing.
            if (view === dialog.binding?.saveButton) {
                dialog.saveQrCodeToAlbum(view)
            } else if (view === dialog.binding?.copyButton) {
                dialog.onCopyClicked(view)
            }
        }
    }

    /**
     * Picks one of two bundled images by environment, and saveQrCodeToAlbum repeats this choice
     * for its fallback so the saved file matches the image shown.
     */
    private fun qrCodeDrawableId(): Int {
        return if (isProdServiceUrl())
            R.drawable.qrcode_for_yxbj
        else
            R.drawable.qrcode_for_yxbj_stage
    }

    fun saveQrCodeToAlbum(view: View) {
        // Uses the image currently shown. If the binding or its drawable is missing, it loads the
        // resource instead, and if the drawable is not bitmap-backed, it decodes the resource into
        // a bitmap.
        val drawable = binding?.qrCodeImage?.drawable ?: ContextCompat.getDrawable(
            ctx,
            qrCodeDrawableId()
        )
        val bitmap =
            if (drawable is BitmapDrawable) drawable.bitmap else BitmapFactory.decodeResource(
                ctx.resources,
                qrCodeDrawableId()
            )
        val values = ContentValues().apply {
            // Appending the current time in milliseconds gives each save its own display name, so
            // repeated saves create separate entries.
            put(MediaStore.Images.Media.DISPLAY_NAME, "NoteAppQrCode_" + System.currentTimeMillis())
            put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
        }
        values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES)
        values.put(MediaStore.Images.Media.DESCRIPTION, "Image from NoteApp")
        // Keep the entry hidden from other apps until the image has been written.
        values.put(MediaStore.Images.Media.IS_PENDING, 1)
        val resolver = ctx.contentResolver
        // When insert returns null, nothing is written and no toast appears.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        uri?.let {
            resolver.openOutputStream(uri)?.use { outputStream ->
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)
            }

            // Clearing first makes the update change only the pending flag instead of writing the
            // name, type and path again.
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
            showToastRes(R.string.ever_pen_save_to_album)
        }
    }

    fun onCopyClicked(view: View) {
        DisplayUtils.copyToClipboard(
            Evernote.getAppContext(),
            if (isProdServiceUrl()) "mynoteapp" else "mynoteapp-stage"
        )
        ToastUtils.show(R.string.copy_mp_success)
        copyCallback?.invoke()
    }

    /**
     * True only when the account's service URL starts with the fixed production prefix; any other
     * URL selects the stage image and handle.
     */
    private fun isProdServiceUrl(): Boolean {
        val serviceRootUrl = AccountUtils.accountManager().getAccount().getInfo().getServiceUrl()
        return serviceRootUrl.startsWith("https://app.noteapp.example")
    }
}
