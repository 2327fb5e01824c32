/*
 * Shows an InsertVideoDialog and, once it closes, restores the fragment's AI panel through
 * DialogDismissListener.
 */
package com.obnevio.peltelio.note

import com.obnevio.peltelio.views.InsertVideoDialog

// 显示对话框并在其关闭时通知 fragment 的Runnable
class CeDialogShowRunnable(private val fragment: PelteLioFragment) : Runnable {
    override fun run() {
        val ctx = fragment.context
        // A detached fragment has no context, so nothing is shown.
        if (ctx != null) {
            val dialog = InsertVideoDialog(ctx, fragment.commandDispatcher, fragment)
            dialog.show()
            dialog.setOnDismissListener(DialogDismissListener(fragment))
        }
    }
}
