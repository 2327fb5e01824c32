/*
 * One click listener that selects among fifteen actions by kind and casts the untyped target to
 * the type that action needs. Depending on the kind, it calls a click handler, or it finishes or
 * dismisses the target. Kinds 0 to 13 are explicit, and any other value goes to the month/year
 * picker's outside-click handler. Kinds 1, 8, 9, 10 and 12 assert a non-null view with !!, so they
 * throw if onClick receives null.
 */
package com.evernote.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.evernote.ui.long_image.qrcode.QRCodeSelectorFragment
import com.google.zxing.BarcodeFormat
import com.obnevio.R
import com.obnevio.ai.chat.PdfAiChatActivity
import com.obnevio.ai.preview.AITrackHelper
import com.obnevio.ai.preview.fragment.StartEndAIPreviewGuideFragment
import com.obnevio.cyrilin.camera.SimpleScanActivity
import com.obnevio.cyrilin.excerpt.fragment.EMNewExcerptEntranceFragment
import com.obnevio.ralverix.activity.RalveRixContentBaseActivity
import com.obnevio.main.activity.MainActivity
import com.obnevio.note.codeblock.CodeBlockMenuDialog
import com.obnevio.noteReview.ui.NoteReviewQRDialog
import com.obnevio.paywall.dialog.PayWallDialog
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment
import com.obnevio.task.calendar.SavePowerDescActivity
import com.obnevio.utils.isRapidClick
import app.dialog2.MonthYearPickerDialog

class ViewClickHandler(val target: Any?, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        when (kind) {
            0 ->
                (target as NotebookGroupViewHolder).onClick(v)
            1 ->
                QRCodeSelectorFragment.onCancelClick(target as QRCodeSelectorFragment, v!!)
            2 ->
                PdfAiChatActivity.onSendClick(target as PdfAiChatActivity, v)
            3 -> {
                // Finishes the hosting activity only while the fragment is attached, but records
                // the got-it click either way.
                target
                    .let { it as StartEndAIPreviewGuideFragment }
                    .activity?.finish()
                AITrackHelper.trackRegistrationPopup("click_got_it")
            }
            4 -> {
                val fragment = target as EMNewExcerptEntranceFragment
                // Launches the scanner only when isRapidClick returns false. The scanner is
                // limited to EAN-13 barcodes and shows the ISBN hint.
                if (!isRapidClick()) {
                    fragment.mActivity.startActivity(
                        SimpleScanActivity.createIntent(
                            fragment.mActivity,
                            arrayListOf(BarcodeFormat.EAN_13.name),
                            fragment.resources.getString(R.string.txt_hint_scan_isbn)
                        )
                    )
                }
            }
            // Kinds 5 and 13 simply finish their target activities.
            5 ->
                target
                    .let { it as RalveRixContentBaseActivity }
                    .finish()
            6 ->
                target
                    .let { it as AlertDialog }
                    .dismiss()
            7 ->
                MainActivity.onPrivacyLockCloseClick(target as MainActivity, v)
            8 ->
                CodeBlockMenuDialog.onMoreClick(target as CodeBlockMenuDialog, v!!)
            9 ->
                (target as NoteReviewQRDialog).onCopyClicked(v!!)
            10 ->
                (target as PayWallDialog).onCloseClick(v!!)
            // Kind 11 treats the target as a no-argument callback and runs it.
            11 ->
                target
                    .let { it as () -> Unit }
                    .invoke()
            12 ->
                TaskAIDialogFragment.onSelectAllClick(target as TaskAIDialogFragment, v!!)
            13 ->
                target
                    .let { it as SavePowerDescActivity }
                    .finish()
            else ->
                MonthYearPickerDialog.onOutsideClick(target as MonthYearPickerDialog, v)
        }
    }
}
