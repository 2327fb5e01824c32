/*
 * Container for the real-time recording screen. It inflates a toolbar layout, sets the title and
 * shows the save-and-stop button. It also hosts a TranscriptionRealTimeFragment in R.id.container
 * and passes along the file name from its own arguments. The back key is consumed and routed to
 * handleClose, which only logs.
 */
package com.obnevio.everscan.ui

import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.view.ViewCompat
import com.evernote.ui.EvernoteFragment
import com.obnevio.R
import com.obnevio.everscan.ui.transcription.TranscriptionRealTimeFragment
import logging3.Timber as Logger

class SuperRealTimeFragment : EvernoteFragment() {
    companion object {
        const val DEFAULT_CODE = 0
    }

    private val viewCache = mutableMapOf<Int, View>()
    private lateinit var titleView: TextView
    private lateinit var saveAndStopView: TextView

    override fun getDialogId(): Int = DEFAULT_CODE

    override fun getFragmentName(): String {
        return SuperRealTimeFragment::class.java.name
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view = inflater.inflate(R.layout.fragment_real_time_super, container, false)
        toolbar = view.findViewById(R.id.toolbar)
        ViewCompat.setElevation(toolbar!!, 0f)
        toolbar!!.setNavigationIcon(R.drawable.ic_back_green)

        titleView = view.findViewById(R.id.title)
        saveAndStopView = view.findViewById(R.id.saveAndStop)
        saveAndStopView.setOnClickListener(SuperRealTimeClickListener.INSTANCE)
        // requireArguments throws if the fragment was created without arguments. A missing key
        // gives an empty file name rather than null.
        val fileName = requireArguments().getString("REAL_TIME_FILE_NAME", "")
        // The child is added only when the container is empty. After recreation the restored child
        // is reused instead of a second one being stacked on top.
        if (childFragmentManager.findFragmentById(R.id.container) == null) childFragmentManager.beginTransaction().apply {
            val bundle = Bundle().apply {
                putString("REAL_TIME_FILE_NAME", fileName)
            }
            val fragment = TranscriptionRealTimeFragment().apply {
                arguments = bundle
            }
            add(R.id.container, fragment)
        }.commitAllowingStateLoss()
        titleView.text = "实时录音"
        saveAndStopView.visibility = View.VISIBLE
        return view
    }

    override fun onDestroyView() {
        super.onDestroyView()
        viewCache.clear()
    }

    override fun handleClose() {
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "[SCAN_PEN] - SuperRealTimeFragment onActionBarHomeIconClicked")
        }
    }

    override fun handleKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (Logger.isLoggable(3, null)) {
                Logger.log(3, null, null, "[SCAN_PEN] - SuperRealTimeFragment onKeyDown")
            }
            handleClose()
            // Returning true marks the back key as handled, so the only effect of back here is the
            // log line in handleClose.
            return true
        }
        return false
    }
}
