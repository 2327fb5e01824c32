/*
 * A bottom sheet that offers two actions, re-translate or cancel. It can also show a tip, chosen
 * by the constructor flag. The sheet is a FixHeightBottomSheetDialog, and a
 * TransparentSheetListener is applied to it when it shows. The callback is held only in this
 * instance. A re-created dialog therefore has none, and its re-translate row then only closes.
 */
package com.obnevio.everscan.ui.translate

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.FragmentManager
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.obnevio.R
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog

class ReTranslateDialog(private val showTip: Boolean = false) : BottomSheetDialogFragment() {

    private var callback: TranslateCallback? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = FixHeightBottomSheetDialog(requireContext())
        dialog.setOnShowListener(TransparentSheetListener(dialog))
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView: View = inflater.inflate(R.layout.re_translate_dialog, container, false)
        return rootView
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val tip = requireView().findViewById<TextView>(R.id.tv_tip)
        // GONE rather than INVISIBLE, so the hidden tip takes no space.
        tip.visibility = if (showTip) View.VISIBLE else View.GONE

        // The callback is reported before dismiss. A null callback means the row only closes the
        // sheet.
        requireView().findViewById<LinearLayout>(R.id.re_translate).setOnClickListener {
            callback?.onResult()
            dismiss()
        }

        requireView().findViewById<CardView>(R.id.re_translate_cancel).setOnClickListener {
            dismiss()
        }
    }

    fun showWithCallback(manager: FragmentManager, tag: String?, callback: TranslateCallback?) {
        // The callback is assigned after show, which only queues the transaction. The click
        // listeners read the field at tap time, so they see it.
        super.show(manager, tag)
        this.callback = callback
    }

    companion object {
        const val CODE_NEW = 0

        /** The re-translate row's click: reports it to the callback, then closes, as the row's own listener does. */
        @JvmStatic
        fun onRetranslateClicked(dialog: ReTranslateDialog, view: View) {
            dialog.callback?.onResult()
            dialog.dismiss()
        }
    }
}
