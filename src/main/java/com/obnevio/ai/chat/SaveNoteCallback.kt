package com.obnevio.ai.chat

import com.evernote.util.ToastUtils
import com.obnevio.R
import java.lang.ref.WeakReference

/**
 * Ends the "saving note" state of the PDF AI chat once the chat was saved as a note: closes the
 * saving dialog and says whether it worked. The result may come on any thread; the screen is held
 * weakly, so a closed screen is left alone.
 */
internal class SaveNoteCallback(activity: PdfAiChatActivity) : (Boolean) -> Unit {
    private val activityRef = WeakReference(activity)

    override fun invoke(success: Boolean) {
        val activity = activityRef.get() ?: return
        activity.runOnUiThread {
            if (activity.isFinishing || activity.isDestroyed) {
                return@runOnUiThread
            }
            activity.dismissSavingDialog()
            ToastUtils.show(if (success) R.string.save_success else R.string.pdf_ai_save_note_failed)
        }
    }
}
