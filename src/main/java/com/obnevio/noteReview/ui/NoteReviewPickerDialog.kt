/*
 * Shows a full-width picker sheet, 288 dp tall and pinned to the bottom of the screen, with a
 * wheel over dataList and a title taken from pickerType.titleId. The wheel starts at selectedIndex
 * and does not wrap around. Scrolling the wheel reports nothing, because its own listener does
 * nothing. Only the done button reads the final position and passes both the index and its string
 * to onSelectListener, then closes the dialog. The close button and a tap outside the dialog close
 * it without any callback.
 */
package com.obnevio.noteReview.ui

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AlertDialog
import androidx.databinding.DataBindingUtil
import com.evernote.android.permission.sharing.dpToPx
import com.obnevio.R
import com.obnevio.databinding.DialogNoteReviewSetPickerBinding

class NoteReviewPickerDialog(
    context: Context,
    private val pickerType: ReviewFilterType,
    private val dataList: List<String>,
    private val selectedIndex: Int,
    private val onSelectListener: ((Int, String) -> Unit)?
) : AlertDialog(context, R.style.public_notebook_dialog_style) {

    /**
     * Set in onCreate; until then every safe call on it does nothing.
     */
    private var binding: DialogNoteReviewSetPickerBinding? = null

    companion object {
        const val DEFAULT_SELECTION = 0

        /** The close button's click, as the dialog's own listener handles it. */
        @JvmStatic
        fun onCancelClick(dialog: NoteReviewPickerDialog, view: android.view.View?) = dialog.dismiss()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // 使用DataBinding
        val inflater = LayoutInflater.from(context)
        // No parent is given, so the layout's root params come from setContentView and the window
        // attributes below.
        binding = DataBindingUtil.inflate(inflater, R.layout.dialog_note_review_set_picker, null, false)
        if (binding != null) {
            setContentView(binding!!.root)
        }

        window?.apply {
            attributes?.width = ViewGroup.LayoutParams.MATCH_PARENT
            // The height is converted from 288 dp to pixels for the current screen density.
            attributes?.height = 288.dpToPx()
            attributes?.gravity = Gravity.BOTTOM
        }

        setCanceledOnTouchOutside(true)

        // 设置标题
        binding?.titleText?.text = context.getString(pickerType.titleId)

        // 设置关闭按钮
        binding?.closeButton?.setOnClickListener {
            dismiss()
        }

        // 设置确认按钮
        binding?.doneButton?.setOnClickListener {
            onConfirmClick(it)
        }

        // 设置选择器
        binding?.pickerView?.apply {
            isLoop = false
            checkColor = context.resources.getColor(R.color.note_review_1F1F26)
            // 设置文字颜色
            textColor = Color.parseColor("#091F1F26")

            // 设置中心行的线条颜色
            lineColor = Color.parseColor("#CECEDB")
            setDataList(dataList)
            setPaddingCount(3)
            // Sets the starting row of the wheel.
            setSelected(selectedIndex)
            // A listener that does nothing, so intermediate wheel positions never reach
            // onSelectListener; only onConfirmClick reports a choice.
            setOnSelectListener(NoOpPickerListener())
        }
    }

    private fun onConfirmClick(view: View) {
        // Falls back to position 0 when the binding or picker is missing; the position indexes
        // dataList directly, so dataList must contain it: position 2 reports (2, dataList[2]).
        val selectedPosition = binding?.pickerView?.selectedPosition() ?: DEFAULT_SELECTION
        onSelectListener?.invoke(selectedPosition, dataList[selectedPosition])
        // The callback runs first, while the dialog is still showing.
        dismiss()
    }

}
