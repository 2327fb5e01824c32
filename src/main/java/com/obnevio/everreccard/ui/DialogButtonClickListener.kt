/*
 * Plain view click listener holding an AlertDialog so that clicks on views inside it close that
 * dialog; the type field does not change the outcome.
 */
package com.obnevio.everreccard.ui

import android.view.View
import androidx.appcompat.app.AlertDialog

/**
 * 对话框按钮点击监听器
 * 
 * 无论哪种类型，点击后都关闭对话框
 */
class DialogButtonClickListener(
    val dialog: AlertDialog,
    val type: Int
) : View.OnClickListener {
    
    override fun onClick(view: View?) {
        when (type) {
            0 -> {
                dialog.dismiss()
            }
            else -> {
                dialog.dismiss()
            }
        }
    }
}
