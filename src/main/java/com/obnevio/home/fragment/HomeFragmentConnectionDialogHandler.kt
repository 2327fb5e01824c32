/*
 * Implements the DialogCallback that connection handling calls into, showing three dialogs in
 * HomeFragment's child fragment manager. Each method uses one fixed tag for both the lookup and
 * the show, so editing a tag means changing both strings together. Callbacks are attached before
 * show is called.
 */
package com.obnevio.home.fragment

import com.obnevio.everreccard.helper.EverRecCardConnectionDialogHandler
import com.obnevio.everreccard.ui.dialog.EverRecCardConnectErrorDialog
import com.obnevio.everreccard.ui.dialog.EverRecCardConnectSuccessBottomSheet
import com.obnevio.everreccard.ui.dialog.EverRecCardGuideBottomSheet

/**
 * HomeFragment 对 EverRecCardConnectionDialogHandler 的 UI 回调实现。
 *
 * 通过 Fragment.childFragmentManager 展示连接相关的弹窗，
 * 同一弹窗已显示时不重复展示。
 */
class HomeFragmentConnectionDialogHandler(
    private val fragment: HomeFragment,
) : EverRecCardConnectionDialogHandler.DialogCallback {

    override fun showError(message: String, onConfirm: () -> Unit) {
        val existing = fragment.childFragmentManager
            .findFragmentByTag("EverRecCardConnectErrorDialog") as? EverRecCardConnectErrorDialog
        // On this early return the new message and onConfirm are discarded, and the dialog already
        // showing keeps its own.
        if (existing?.isAdded == true) return

        EverRecCardConnectErrorDialog.newInstance(message)
            .apply { setOnRetryCallback(onConfirm) }
            .show(fragment.childFragmentManager, "EverRecCardConnectErrorDialog")
    }

    override fun showConnectSuccess(onConfirm: () -> Unit, onClose: () -> Unit) {
        val existing = fragment.childFragmentManager
            .findFragmentByTag("EverRecCardConnectSuccessBottomSheet") as? EverRecCardConnectSuccessBottomSheet
        if (existing?.isAdded == true) return

        // A fresh sheet is built on each call, and only the callbacks passed here are attached.
        EverRecCardConnectSuccessBottomSheet()
            .apply {
                // onConfirm is passed on unchanged.
                setOnConfirmCallback(onConfirm)
                // onClose goes to the sheet's dismiss hook, while onConfirm goes to the confirm
                // hook above.
                setOnDismissCallback(onClose)
            }
            .show(fragment.childFragmentManager, "EverRecCardConnectSuccessBottomSheet")
    }

    override fun showGuide(onClose: () -> Unit) {
        val existing = fragment.childFragmentManager
            .findFragmentByTag("EverRecCardGuideBottomSheet") as? EverRecCardGuideBottomSheet
        // On this early return the onClose passed to this call is never attached, so it does not
        // run.
        if (existing?.isAdded == true) return

        EverRecCardGuideBottomSheet()
            .apply { setDismissCallback(onClose) }
            .show(fragment.childFragmentManager, "EverRecCardGuideBottomSheet")
    }
}
