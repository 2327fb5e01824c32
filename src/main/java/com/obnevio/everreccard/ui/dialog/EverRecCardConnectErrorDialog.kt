/*
 * Shows a connection error in a dialog fragment with a single confirm button. The message comes
 * from the fragment arguments written by newInstance. When that message is null or empty, a string
 * resource is shown instead. Pressing confirm runs the callback registered with
 * setOnRetryCallback, if there is one, and then dismisses the dialog. The callback lives only in a
 * field and not in the arguments, so a fragment the system recreates has no callback until it is
 * set again.
 */
package com.obnevio.everreccard.ui.dialog

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import androidx.fragment.app.DialogFragment
import com.obnevio.R
import com.obnevio.databinding.DialogEverreccardConnectErrorBinding

/**
 * Dialog shown when connecting the EverRec card fails
 */
class EverRecCardConnectErrorDialog : DialogFragment() {

    /**
     * Holds a value only between onCreateView and onDestroyView; outside that span it is null,
     * which is why onViewCreated reaches it through a null check.
     */
    private var binding: DialogEverreccardConnectErrorBinding? = null
    private var onRetryCallback: (() -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            window?.apply {
                // Runs while the dialog is being created, before the fragment's view becomes its
                // content, which requestFeature requires.
                requestFeature(Window.FEATURE_NO_TITLE)
                // A transparent window background leaves only the inflated layout's own drawing
                // visible.
                setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogEverreccardConnectErrorBinding.inflate(inflater, container, false)
        // binding was assigned on the line above, so it is not null here.
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Releasing the binding here stops the fragment from keeping references to views that have
        // been destroyed.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        dialog?.window?.apply {
            val width = ViewGroup.LayoutParams.WRAP_CONTENT
            val height = ViewGroup.LayoutParams.WRAP_CONTENT
            // Wrap-content in both directions sizes the window to the layout instead of the
            // default dialog width; this is done in onStart, once the dialog and its window exist.
            setLayout(width, height)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        
        binding?.let { binding ->
            // Get error message from arguments (if provided)
            val errorMessage = arguments?.getString(ARG_ERROR_MESSAGE)
            // Both a missing argument and an empty string fall back to the resource text.
            if (!errorMessage.isNullOrEmpty()) {
                binding.tvErrorMessage.text = errorMessage
            } else {
                binding.tvErrorMessage.setText(R.string.everreccard_connect_error)
            }
            
            // Confirm button runs the callback and closes the dialog
            binding.btnConfirm.setOnClickListener { onRetryClick(it) }
        }
    }

    private fun onRetryClick(view: View) {
        onRetryCallback?.invoke()
        // Lets the dismissal go through even if the fragment's state has already been saved.
        dismissAllowingStateLoss()
    }

    /**
     * Set callback for the confirm button click
     */
    fun setOnRetryCallback(callback: () -> Unit) {
        onRetryCallback = callback
    }

    companion object {
        /** The confirm button's click: retries, as btnConfirm's own listener does. */
        @JvmStatic
        fun onButtonClick(dialog: EverRecCardConnectErrorDialog, view: android.view.View) = dialog.onRetryClick(view)

        private const val ARG_ERROR_MESSAGE = "error_message"
        
        /**
         * Create a new instance of EverRecCardConnectErrorDialog
         */
        @JvmStatic
        fun newInstance(errorMessage: String? = null): EverRecCardConnectErrorDialog {
            return EverRecCardConnectErrorDialog().apply {
                val args = Bundle()
                // A null message is stored as null, and it reads back as null in onViewCreated,
                // which selects the fallback text.
                args.putString(ARG_ERROR_MESSAGE, errorMessage)
                arguments = args
            }
        }
    }
}
