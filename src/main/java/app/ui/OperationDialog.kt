/*
 * Shows a choice dialog for an operation on repeating tasks and reports one integer to a callback
 * when it closes. The mode decides the title, the label of the "all" button and which radio
 * buttons stay visible. onCreate hides the other buttons and checks a default. The checked button
 * is kept as an OP_ code in selectedOption and the pressed button in result. The dismiss listener
 * reads both and sends either that code or OP_CANCEL.
 */
package app.ui

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.core.view.isVisible
import app.helper.CommonUtils
import com.obnevio.R

/**
 * 操作对话框，可用于设置任务重复、操作重复任务。
 */
object OperationDialog {
    /**
     * Returns null without showing anything when context is null. Otherwise the dialog is shown at
     * once, and its outcome arrives only through onClickListener.
     */
    fun create(context: Context?,
               mode: Int,
               onClickListener: (Int) -> Unit,
               extraData: Any? = null,
               isOnlyAfter: Boolean = false): Dialog? {
        return context?.let {
            val dialog = OperationChoiceDialog(
                    it, mode, onClickListener, extraData, isOnlyAfter)
            dialog.show()
            return dialog
        }
    }


    private class OperationChoiceDialog(
            context: Context,
            private val mode: Int,
            private val onSelected: (Int) -> Unit,
            private val extraData: Any?,
            private val isOnlyAfter: Boolean
    ) : Dialog(context, R.style.event_operation_dialog) {

        /**
         * Stays 0 unless a button is pressed. The Android button constants are negative, so a back
         * press or a touch outside falls to the else branch and reports OP_CANCEL.
         */
        private var result: Int = 0
        private var selectedOption: Int = RadioType.CURRENT.value

        private fun onDismissed(di: DialogInterface) {
            when (result) {
                BUTTON_OK -> onSelected.invoke(selectedOption)
                BUTTON_CANCEL -> onSelected.invoke(OP_CANCEL)
                else -> onSelected.invoke(OP_CANCEL)
            }
        }

        private fun onCancelClicked(view: View) {
            result = BUTTON_CANCEL
            selectedOption = OP_CANCEL
            dismiss()
        }

        private fun onOptionChecked(group: RadioGroup, checkedId: Int) {
            selectOption(checkedId)
            updateDescription(checkedId)
        }

        private fun onOkClicked(view: View) {
            result = BUTTON_OK
            dismiss()
        }

        private fun resolveTitleRes(): Int =
                when (mode) {
                    MODE_DELETE -> R.string.task_delete_dialog_title
                    MODE_COMPLETE -> R.string.task_operate_complete_title
                    else -> R.string.task_change_repeat_dialog_title
                }

        /**
         * Unknown ids, including radio_button_current, fall back to CURRENT. With isInit the group
         * is also checked in code. onCreate does this before it sets the change listener, so that
         * check does not reach onOptionChecked.
         */
        private fun selectOption(id: Int, isInit: Boolean = false) {
            selectedOption = when (id) {
                R.id.radio_button_all -> RadioType.ALL
                R.id.radio_button_after -> RadioType.AFTER
                R.id.radio_button_current_and_delete_before -> RadioType.DELETE_BEFORE
                else -> RadioType.CURRENT
            }.value
            if (isInit) {
                // 初始化时选中该选项。
                findViewById<RadioGroup>(R.id.operation_dialog_radio_group).check(id)
            }
        }

        private fun updateDescription(checkedId: Int) {
            // Shown only outside the delete and complete modes, and only while "all" or "after" is
            // checked. For example, MODE_MODIFY_REPEAT with "after" shows it, while MODE_DELETE
            // with "all" hides it.
            val isVisible = (mode != MODE_DELETE && mode != MODE_COMPLETE)
                    && (checkedId == R.id.radio_button_all || checkedId == R.id.radio_button_after)
            val description = findViewById<TextView>(R.id.operation_dialog_desc)
            description.visibility = if (isVisible) View.VISIBLE else View.GONE
        }

        public override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            setContentView(R.layout.dialog_task_operation_layout)

            // The width is 320 dp converted to pixels. The attributes are assigned back so the
            // window applies the new size.
            window?.let { window ->
                val lp = window.attributes.apply {
                    width = CommonUtils.dpToPx(window.context, 320f)
                    height = ViewGroup.LayoutParams.WRAP_CONTENT
                }
                window.attributes = lp
            }

            // 设置对话框标题
            extraData?.let {
                // With extraData the title resource acts as a format string that takes extraData.
                // Without it the text is set as is.
                findViewById<TextView>(R.id.operation_dialog_title).apply {
                    text = this@OperationChoiceDialog.context.getString(resolveTitleRes(), extraData)
                }
            } ?: findViewById<TextView>(R.id.operation_dialog_title).apply { setText(resolveTitleRes()) }

            val allOptionText = when (mode) {
                MODE_COMPLETE -> R.string.task_operate_complete_all_item
                MODE_DELETE -> R.string.task_operate_all_item
                else -> R.string.task_operate_all_item
            }
            findViewById<RadioButton>(R.id.radio_button_all).setText(allOptionText)

            findViewById<TextView>(R.id.btn_ok).setOnClickListener { onOkClicked(it) }
            findViewById<TextView>(R.id.btn_cancel).setOnClickListener { onCancelClicked(it) }

            // MODE_DELETE and MODE_MODIFY_REPEAT offer current, after and all. MODE_INSERT offers
            // only after, MODE_UPDATE only current, and MODE_COMPLETE offers all and
            // delete-before. An unknown mode yields an empty list, which hides the whole radio
            // group.
            val options: ArrayList<Int> = when (mode) {
                MODE_DELETE -> {
                    arrayListOf(RadioType.CURRENT.value,
                            RadioType.AFTER.value, RadioType.ALL.value)
                }
                MODE_INSERT -> {
                    arrayListOf(RadioType.AFTER.value)
                }
                MODE_UPDATE -> {
                    arrayListOf(RadioType.CURRENT.value)
                }
                MODE_MODIFY_REPEAT, MODE_COMPLETE -> {
                    if (mode == MODE_COMPLETE) {
                        arrayListOf(RadioType.ALL.value,
                                RadioType.DELETE_BEFORE.value)
                    } else {
                        arrayListOf(RadioType.CURRENT.value,
                                RadioType.AFTER.value, RadioType.ALL.value)
                    }
                }
                else -> {
                    arrayListOf()
                }
            }
            // "After" is dropped only when "all" is also offered. MODE_DELETE then shows current
            // and all, while MODE_INSERT keeps its single "after" option.
            if (isOnlyAfter && options.contains(RadioType.ALL.value)
                    && options.contains(RadioType.AFTER.value)) {
                options.remove(RadioType.AFTER.value)
            }

            val radioGroup = findViewById<RadioGroup>(R.id.operation_dialog_radio_group).apply {
                isVisible = options.isNotEmpty()
            }

            val hasOptionCurrent = options.contains(RadioType.CURRENT.value)
            val hasOptionAfter = options.contains(RadioType.AFTER.value)
            val hasOptionAll = options.contains(RadioType.ALL.value)
            val hasOptionDeleteBefore = options.contains(RadioType.DELETE_BEFORE.value)

            findViewById<RadioButton>(R.id.radio_button_current).isVisible = hasOptionCurrent
            findViewById<RadioButton>(R.id.radio_button_after).isVisible = hasOptionAfter
            findViewById<RadioButton>(R.id.radio_button_all).isVisible = hasOptionAll
            findViewById<RadioButton>(R.id.radio_button_current_and_delete_before).isVisible = hasOptionDeleteBefore

            // Checks the first offered option in the order current, after, all, delete-before.
            // MODE_COMPLETE starts on "all", so pressing OK without a change reports OP_ALL. With
            // no options the hidden current button is checked, which gives OP_CURRENT_ONLY.
            if (hasOptionCurrent) {
                selectOption(R.id.radio_button_current, true)
            } else if (hasOptionAfter) {
                selectOption(R.id.radio_button_after, true)
            } else if (hasOptionAll) {
                selectOption(R.id.radio_button_all, true)
            } else if (hasOptionDeleteBefore) {
                selectOption(R.id.radio_button_current_and_delete_before, true)
            } else {
                selectOption(R.id.radio_button_current, true)
            }

            updateDescription(radioGroup.checkedRadioButtonId)

            // Registered after the default is checked and its description set, so only later
            // changes go through onOptionChecked.
            radioGroup.setOnCheckedChangeListener { group, checkedId ->
                onOptionChecked(group, checkedId)
            }

            setOnDismissListener { onDismissed(it) }
        }
    }

    /**
     * Maps the radio choices to the codes sent to the callback: CURRENT to OP_CURRENT_ONLY, AFTER
     * to OP_CURRENT_AND_FUTURE, ALL to OP_ALL and DELETE_BEFORE to OP_ALL_FROM_TODAY.
     */
    private val RadioType.value: Int
        get() = when (this) {
            RadioType.ALL -> OP_ALL
            RadioType.DELETE_BEFORE -> OP_ALL_FROM_TODAY
            RadioType.AFTER -> OP_CURRENT_AND_FUTURE
            else -> OP_CURRENT_ONLY
        }

    private enum class RadioType {
        CURRENT, ALL, AFTER, DELETE_BEFORE
    }

    private const val BUTTON_OK = DialogInterface.BUTTON_POSITIVE
    private const val BUTTON_CANCEL = DialogInterface.BUTTON_NEGATIVE

    private const val MODE_DELETE = 1
    private const val MODE_COMPLETE = 2
    private const val MODE_MODIFY_REPEAT = 3
    private const val MODE_INSERT = 4
    private const val MODE_UPDATE = 5

    /**
     * These are the codes passed to the callback. OP_CANCEL is sent for every dismissal other than
     * OK.
     */
    private const val OP_ALL = 1
    private const val OP_CURRENT_ONLY = 2
    private const val OP_CURRENT_AND_FUTURE = 3
    private const val OP_ALL_FROM_TODAY = 4
    private const val OP_CANCEL = 5

}
