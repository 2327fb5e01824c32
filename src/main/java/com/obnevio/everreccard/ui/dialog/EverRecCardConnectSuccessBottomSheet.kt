/*
 * A bottom sheet shown after a successful connection, with a confirm button and a text control
 * that only closes it. The confirmed flag tells the two ways out apart. Confirming sets the flag
 * before dismissing, so onDismiss skips the dismiss callback. Any other close, such as the text
 * control, a swipe or the back key, runs the dismiss callback. Both callbacks are plain fields
 * filled by their setters.
 */
package com.obnevio.everreccard.ui.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.databinding.DialogEverreccardConnectSuccessBinding

/**
 * Bottom sheet shown after the EverRec card connects successfully
 */
class EverRecCardConnectSuccessBottomSheet : BottomSheetDialogFragment() {

    private var binding: DialogEverreccardConnectSuccessBinding? = null
    private var onDismissCallback: (() -> Unit)? = null
    private var onConfirmCallback: (() -> Unit)? = null
    /**
     * Set only in onConfirmClick and never reset, so once an instance has confirmed, its dismiss
     * callback can no longer fire.
     */
    private var confirmed: Boolean = false


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // The cast depends on BottomSheetDialogFragment creating a BottomSheetDialog;
        // setOnShowListener is attached before the dialog is shown.
        val dialog = super.onCreateDialog(savedInstanceState) as BottomSheetDialog
        dialog.setOnShowListener(BottomSheetExpandListener)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogEverreccardConnectSuccessBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        binding = null
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        // A dismissal that follows a confirm skips this callback, so the caller gets exactly one
        // of the two callbacks for each close.
        if (!confirmed) {
            onDismissCallback?.invoke()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        binding?.let { binding ->
            // Confirm button
            binding.btnConfirm.setOnClickListener { onConfirmClick(it) }
            // Dismisses without setting confirmed, so onDismiss runs the dismiss callback.
            binding.tvLearnRed.setOnClickListener { dismissAllowingStateLoss() }
        }
    }

    private fun onConfirmClick(view: View) {
        // Must be set before dismissAllowingStateLoss, because dismissing leads to onDismiss,
        // which reads this flag.
        confirmed = true
        onConfirmCallback?.invoke()
        dismissAllowingStateLoss()
    }

    /**
     * Set callback invoked when the sheet is dismissed without confirming
     */
    fun setOnDismissCallback(callback: () -> Unit) {
        onDismissCallback = callback
    }

    /**
     * Set callback for confirm action
     */
    fun setOnConfirmCallback(callback: () -> Unit) {
        onConfirmCallback = callback
    }

    companion object {
        /** The confirm button's click, as the sheet's own listener handles it. */
        @JvmStatic
        fun onConfirmClick(sheet: EverRecCardConnectSuccessBottomSheet, view: View) = sheet.onConfirmClick(view)
    }
}
