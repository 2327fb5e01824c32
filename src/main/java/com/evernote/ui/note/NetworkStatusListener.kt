/*
 * Reacts to network changes for the portrait fragment. It warns with a long toast only when going
 * offline while resumed, and always updates the adapter's online highlight and redraws.
 */
package com.evernote.ui.note

import android.widget.Toast
import androidx.lifecycle.Lifecycle
import com.evernote.util.ToastUtils
import com.obnevio.R
import logging3.Timber as LogUtil

class NetworkStatusListener internal constructor(private val fragment: NoteRtePortraitFragment) : NoteRtePortraitFragment.NetworkStateListener {
    override fun onNetworkStateChanged(isAvailable: Boolean) {
        var isResume = true
        // Any lifecycle state short of RESUMED suppresses the offline toast, though the highlight
        // still updates.
        if (fragment.lifecycle.currentState != Lifecycle.State.RESUMED) {
            isResume = false
        }
        if (LogUtil.isLoggable(3, null)) {
            LogUtil.log(3, null, null, "###### registerNetWorkReceiver isAvailable: $isAvailable ,,isResume: $isResume")
        }

        if (!isAvailable && isResume) {
            ToastUtils.makeText(R.string.network_offline_error, Toast.LENGTH_LONG).show()
        }
        val portraitAdapter = fragment.adapter
        portraitAdapter.highlightOnline = isAvailable
        val adapter = fragment.adapter
        adapter.notifyDataSetChanged()
    }
}
