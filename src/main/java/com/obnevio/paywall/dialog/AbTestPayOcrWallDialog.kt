/*
 * A full-screen dialog fragment that inflates its own layout. onCreate applies the fullscreen
 * theme, onCreateView inflates the layout, and after the view exists onViewCreated calls
 * showOcrDialog with a fixed code.
 */
package com.obnevio.paywall.dialog

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.obnevio.R

class AbTestPayOcrWallDialog : DialogFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.fullscreen_dialog_style)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {

        return super.onCreateDialog(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_ocr_paywall_ab_test, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Called after view creation, so the inflated layout is available to this call.
        showOcrDialog("show_ocr_dialog")

    }

    fun showOcrDialog(code:String){

    }
}
