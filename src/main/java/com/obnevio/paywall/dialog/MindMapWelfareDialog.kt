/*
 * Shows a dialog styled with float_dialog_style whose close icon and ok button both dismiss it.
 * Key and dismiss events go to separate listener objects that are given this fragment. A
 * caller-set callback runs each time the fragment stops.
 */
package com.obnevio.paywall.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import com.obnevio.R
import com.obnevio.databinding.MindmapWelfareLayoutBinding

class MindMapWelfareDialog : DialogFragment(), View.OnClickListener {

    /**
     * Starts as an empty lambda, so onStop can invoke it without a null check; setOnStopCallback
     * replaces it.
     */
    private var onStopCallback: () -> Unit = {}
    private lateinit var layoutBinding: MindmapWelfareLayoutBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.float_dialog_style)
    }


    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        layoutBinding = MindmapWelfareLayoutBinding.inflate(inflater, container)
        return layoutBinding.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onStop() {
        super.onStop()
        // onStop also runs when the host only goes to the background, so the callback may fire
        // without any dismissal and more than once.
        onStopCallback.invoke()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog?.setOnKeyListener(MindMapWelfareKeyListener(this))
        // The key listener above is attached either way, but the click and dismiss listeners are
        // attached only while the fragment has a context.
        if (context != null) {
            layoutBinding.closeIcon.setOnClickListener(this)
            layoutBinding.okButton.setOnClickListener(this)
            dialog?.setOnDismissListener(MindMapWelfareDismissListener(this))
        }

    }

    override fun onClick(v: View?) {
        if (v?.id == R.id.iv_close) {
            dismissAllowingStateLoss()
        } else if (v?.id == R.id.ok) {
            dismissAllowingStateLoss()
        }
    }

    fun setOnStopCallback(callback: () -> Unit) {
        onStopCallback = callback
    }

}
