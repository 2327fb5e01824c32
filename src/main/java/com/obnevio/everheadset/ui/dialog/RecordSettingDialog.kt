/*
 * Defines a settings dialog with speaker-distinction, language and cancel rows. onCreateDialog
 * supplies a FixHeightBottomSheetDialog with a show listener, onCreateView wires all three rows to
 * this fragment, and onClick closes the dialog after any of them is tapped.
 */
package com.obnevio.everheadset.ui.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.obnevio.R
import com.obnevio.calrazo.ui.FixHeightBottomSheetDialog
import app.ui.listener.RecordBottomSheetShowListener

class RecordSettingDialog : DialogFragment(), View.OnClickListener {

    companion object {
        const val STYLE_DEFAULT = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.recommend_feature_dialog_style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = FixHeightBottomSheetDialog(requireContext())
        dialog.setOnShowListener(RecordBottomSheetShowListener(dialog))
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without an attach flag, inflate adds the layout to container when container is non-null
        // and returns container, so the lookups below search that view.
        val fragmentView = inflater.inflate(R.layout.dialog_record_setting, container)
        fragmentView.findViewById<View>(R.id.distinguish_speaker).setOnClickListener(this)
        fragmentView.findViewById<View>(R.id.choose_lang).setOnClickListener(this)
        fragmentView.findViewById<View>(R.id.cancel).setOnClickListener(this)
        return fragmentView
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.distinguish_speaker -> {
            }
            R.id.choose_lang -> {

            }
        }
        // Any click, cancel included, closes the dialog, and allowing state loss lets this run
        // even after the host's state has been saved.
        dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
