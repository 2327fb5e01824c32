/*
 * Restores the fragment's AI panel whenever the dialog it is attached to is dismissed, however
 * that happens.
 */
package com.obnevio.peltelio.note

import android.content.DialogInterface

// 对话框消失监听器
class DialogDismissListener(private val fragment: PelteLioFragment) : DialogInterface.OnDismissListener {
    override fun onDismiss(di: DialogInterface) {
        fragment.restoreAiPanel()
    }
}
