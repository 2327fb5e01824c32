package com.obnevio.everreccard.ui.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.obnevio.databinding.DialogEverreccardScanTimeoutBinding

/**
 * Shown when a scan found no card in time: exit runs the cancel action, retry the retry action;
 * both close the dialog first.
 */
class EverRecCardScanTimeoutDialog : DialogFragment() {

    private var binding: DialogEverreccardScanTimeoutBinding? = null
    private var onCancelAction: (() -> Unit)? = null
    private var onRetryAction: (() -> Unit)? = null

    fun setOnCancelAction(action: () -> Unit) {
        onCancelAction = action
    }

    fun setOnRetryAction(action: () -> Unit) {
        onRetryAction = action
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return DialogEverreccardScanTimeoutBinding.inflate(inflater, container, false).also { binding = it }.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding?.apply {
            btnExit.setOnClickListener { onExitClicked(this@EverRecCardScanTimeoutDialog, it) }
            btnRetry.setOnClickListener { onRetryClicked(this@EverRecCardScanTimeoutDialog, it) }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    companion object {
        @JvmStatic
        fun onExitClicked(dialog: EverRecCardScanTimeoutDialog, view: View) {
            dialog.dismissAllowingStateLoss()
            dialog.onCancelAction?.invoke()
        }

        @JvmStatic
        fun onRetryClicked(dialog: EverRecCardScanTimeoutDialog, view: View) {
            dialog.dismissAllowingStateLoss()
            dialog.onRetryAction?.invoke()
        }
    }
}
