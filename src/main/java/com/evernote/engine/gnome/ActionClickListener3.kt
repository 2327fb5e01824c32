/*
 * Lets one View.OnClickListener type serve many unrelated screens: the integer kind, fixed at
 * construction, picks which handler a click reaches, and target supplies the object that handler
 * acts on. Each branch casts target to the type its kind expects, so a mismatched pair throws
 * ClassCastException when the click happens, not when the listener is built. Any kind not matched,
 * including negative values, falls through to the transcription-history branch.
 */
package com.evernote.engine.gnome

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.view.View
import android.widget.CheckBox
import com.evernote.ui.note.history.VersionDetailBottomDialog
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ai.assistant.AiAssistantUrlHelper
import com.obnevio.ai.assistant.WebViewPool
import com.obnevio.everheadset.widget.TTSControllerView
import com.obnevio.jalnolix.ui.GraphProcessingFragment
import com.obnevio.studentcertify.StudentCertifyPaymentActivity
import com.obnevio.peltelio.comment.dialog.AllThreadDialog
import com.obnevio.wallet.TranscriptionHistoryActivity
import app.datepicker.YearMonthPickerDialog
import app.functional.NullaryFunction

/** Click listener shared by several screens; [kind] selects the action run on [target]. */
class ActionClickListener3(
    val target: Any?,
    val kind: Int,
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> GnomeFreeTrialPurchaseDialog.onTermsToggleClick(target as GnomeFreeTrialPurchaseDialog, view)
            // Passes the click on to the checkbox, so a tap on a surrounding view toggles it the
            // same way a direct tap would.
            1 -> (target as CheckBox).performClick()
            2 -> (target as YearMonthPickerDialog).onCommitClick(view)
            3 -> (target as VersionDetailBottomDialog).onSaveClick(view)
            4 -> {
                val source = target as Activity
                // Uses the URL the pooled web view currently shows, and only when that is null
                // falls back to a URL resolved from the application context.
                val url = WebViewPool.getCurrentUrl() ?: AiAssistantUrlHelper.resolveAppUrl(source.applicationContext)
                (source.getSystemService(android.content.Context.CLIPBOARD_SERVICE) as ClipboardManager)
                    .setPrimaryClip(ClipData.newPlainText("AI assistant URL", url))
                // The toast is shown right after the clip is set, without checking whether the
                // copy succeeded.
                ToastUtils.show(R.string.ai_assistant_web_url_copied)
            }
            5 -> TTSControllerView.onPlayPauseClick(target as TTSControllerView, view)
            // The nullable cast turns a null target into a no-op instead of a crash.
            6 -> (target as NullaryFunction<*>?)?.invoke()
            7 -> GraphProcessingFragment.onCloseClick(target as GraphProcessingFragment, view)
            8 -> (target as StudentCertifyPaymentActivity).finish()
            9 -> (target as AllThreadDialog).dismiss()
            else -> TranscriptionHistoryActivity.onHistoryTabClick(target as TranscriptionHistoryActivity, view)
        }
    }
}
