/*
 * Runs a rule conversion when invoked: it checks the network first and, only if that check passes,
 * shows the loading dialog and hands the rule guids, result callback and dialog to
 * TaskConvertPresenter.doConvert.
 */
package com.evernote.task.ui.presenter

import android.content.Context
import loadingdialog.LoadingDialog

internal class ConvertRulesAction(
    private val context: Context,
    private val yxLoadingDialog: LoadingDialog,
    private val convertRuleGuids: Array<String>,
    private val onResult: (TaskOperateResult) -> Unit
) : () -> Unit {

    override fun invoke() {
        if (TaskConvertPresenter.checkNetwork(context, ConvertRulesNoOp)) {
            yxLoadingDialog.show()
            TaskConvertPresenter.doConvert(convertRuleGuids, onResult, yxLoadingDialog)
        }
    }

    private object ConvertRulesNoOp : () -> Unit {
        override fun invoke() {
            // do nothing
        }
    }
}
