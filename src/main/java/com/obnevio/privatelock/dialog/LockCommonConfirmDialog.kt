package com.obnevio.privatelock.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evernote.ui.DialogViewClickHandler
import com.obnevio.R

/**
 * The private lock's confirm dialog: a message (with an optional title), a cancel button that only
 * closes it, and a confirm button that closes it and runs [onConfirm].
 */
class LockCommonConfirmDialog : DialogFragment() {

    /** Run once when the user confirms; not kept across a re-creation of the dialog. */
    var onConfirm: (() -> Unit)? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.dialog_lock_common_confirm, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val args = arguments ?: Bundle.EMPTY
        view.findViewById<TextView>(R.id.lock_confirm_title).apply {
            text = args.getCharSequence(ARG_TITLE)
            visibility = if (text.isNullOrEmpty()) View.GONE else View.VISIBLE
        }
        view.findViewById<TextView>(R.id.lock_confirm_message).text = args.getCharSequence(ARG_MESSAGE)
        args.getCharSequence(ARG_CONFIRM)?.let { view.findViewById<TextView>(R.id.lock_confirm_ok).text = it }
        view.findViewById<View>(R.id.lock_confirm_cancel).setOnClickListener(DialogViewClickHandler(this, 10))
        view.findViewById<View>(R.id.lock_confirm_ok).setOnClickListener {
            val action = onConfirm
            dismiss()
            action?.invoke()
        }
        // A re-created dialog has lost its action: it can only be closed.
        if (onConfirm == null) view.findViewById<View>(R.id.lock_confirm_ok).visibility = View.GONE
    }

    companion object {
        private const val ARG_TITLE = "title"
        private const val ARG_MESSAGE = "message"
        private const val ARG_CONFIRM = "confirm"

        @JvmStatic
        fun newInstance(title: CharSequence?, message: CharSequence, confirmText: CharSequence?, onConfirm: () -> Unit) =
            LockCommonConfirmDialog().apply {
                arguments = Bundle().apply {
                    putCharSequence(ARG_TITLE, title)
                    putCharSequence(ARG_MESSAGE, message)
                    putCharSequence(ARG_CONFIRM, confirmText)
                }
                this.onConfirm = onConfirm
            }
    }
}
