/*
 * A Runnable that performs one of six fixed UI actions on target, chosen by kind. Each branch
 * casts target to the type its kind expects, so a mismatched pair throws ClassCastException when
 * run. Kinds 0 to 4 are matched exactly, and every other value is treated as the paywall-dialog
 * case.
 */
package com.obnevio.discoveryinxiang.ui

import com.obnevio.ralverix.notebook.RalveRixNotebookContentFragment
import com.obnevio.everscan.ui.translate.TranslateFragment
import com.obnevio.main.activity.MainActivity
import com.obnevio.jalnolix.ui.RelationDoubleNoteFragment
import com.obnevio.paywall.dialog.MindMapPayWallDialog

/**
 * 根据 kind 对 target 执行对应的界面操作
 */
class UiActionRunnable(private val target: Any, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                target as EverHubDetailWebView
                // Scrolls vertically to the top and keeps the current horizontal offset.
                target.scrollTo(target.scrollX, 0)
            }
            1 -> {
                target as RalveRixNotebookContentFragment
                RalveRixNotebookContentFragment.showFullInfo(target)
            }
            2 -> {
                target as TranslateFragment
                target.transferDialog?.dismiss()
            }
            3 -> {
                target as MainActivity
                MainActivity.handleCurrentIntent(target)
            }
            4 -> {
                target as RelationDoubleNoteFragment
                // A missing linkInfo or node guid is passed as an empty string rather than
                // skipping the update.
                target.viewModel.updateGraphRelation(target.linkInfo?.sourceNodeGuid ?: "", target.linkInfo?.destinationNodeGuid ?: "")
            }
            else -> {
                target as MindMapPayWallDialog
                // Dismisses only while the dialog is still added, allowing state loss so it can
                // run after state has been saved.
                target.takeIf { it.isAdded }?.dismissAllowingStateLoss()
            }
        }
    }

}
