/*
 * Dialog that asks for a task name and passes it, with the command key, to the dispatcher as date
 * task info.
 */
package com.obnevio.peltelio.views

import android.content.Context
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher

class CreateTaskInputDialog(
        private var commandKey: String?,
        private var defaultText: String?,
        context: Context?,
        commandDispatcher: CeCommandDispatcher?,
        private var onInputCallback: ((String?) -> Unit)?
) : FormulaInputDialog(context, commandDispatcher) {

    override fun getInitialText(): String? = defaultText

    override fun getTitleRes(): Int = R.string.create_task_title

    override fun getSecondaryTitleRes(): Int = -1

    override fun getHintRes(): Int = R.string.create_task_hint

    override fun shouldShowSecondaryTitle(): Boolean = false

    /**
     * Empty input shows a toast and leaves the dialog open. Otherwise the callback first gets a
     * fixed string, then a null command key is sent as empty, and the dialog closes.
     */
    override fun onInsert(input: String) {
        if (input.isEmpty()) {
            ToastUtils.show("请输入...", 1)
            return
        }
        onInputCallback?.invoke("date_click_entername")
        commandDispatcher?.setDateTaskInfo(commandKey.orEmpty(), input)
        dismiss()
    }

    override fun getCancelTextRes(): Int = R.string.create_task_cancel

    override fun getInsertTextRes(): Int = R.string.create_task_confirm
}
