package com.obnevio.cyrilin.note.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.evernote.util.KeyboardUtils
import com.obnevio.R

/**
 * 编辑页码Dialog
 *
 * @param pageText 初始化页码
 * @param onConfirm 点击确定之后的回调
 */
class EditPageDialog(
    activity: AppCompatActivity,
    private val pageText: String?,
    private val onConfirm: (Int?) -> Unit
) : Dialog(activity, R.style.PelteLioFontStyleBottomDialog) {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_cyrilin_edit_page)
        window?.let {
            val params = it.apply { setGravity(Gravity.BOTTOM); setWindowAnimations(R.style.BottomDialog_Animation); setBackgroundDrawableResource(R.color.penkit_dialog_bg_half_transparent) }.attributes
            params?.width = WindowManager.LayoutParams.MATCH_PARENT
            params?.height = WindowManager.LayoutParams.MATCH_PARENT
            it.attributes = params
        }
        // With no initial page the field stays empty and the keyboard is not opened automatically.
        pageText?.let {
            findViewById<EditText>(R.id.et_page).setText(it)
            // The caret is placed after the existing text, so typing continues from the end.
            findViewById<EditText>(R.id.et_page).setSelection(it.toString().length)
            // The keyboard is requested after a 100 ms delay rather than at once.
            KeyboardUtils.showKeyboardDelayed(findViewById<EditText>(R.id.et_page), 100 /* delay */)
        }
        findViewById<TextView>(R.id.tv_cancel).setOnClickListener {
            dismiss()
        }
        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            onConfirmClick(it)
        }
    }

    private fun onConfirmClick(v: View) {
        val pageStr = findViewById<EditText>(R.id.et_page).text?.toString()?.trim() ?: ""
        // Blank input gives null. Other text goes through toIntOrNull(), for example "12" gives 12. For
        // non-digits or values outside the Int range the dialog stays open and onConfirm is not called.
        val page = if (pageStr.isNotEmpty()) pageStr.toIntOrNull() ?: return else null
        onConfirm(page)
        dismiss()
    }

    companion object {
        /** The confirm button's click, as the dialog's own listener handles it. */
        @JvmStatic
        fun onConfirmClick(dialog: EditPageDialog, v: View) = dialog.onConfirmClick(v)
    }
}
