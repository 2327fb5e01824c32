/*
 * Handles the result of syncing audio files to material. On success it logs and reloads the
 * fragment's audio list. On failure it shows the result's message in a long toast.
 */
package com.obnevio.calrazo.ui

import android.widget.Toast
import androidx.lifecycle.Observer
import com.evernote.util.ToastUtils
import com.obnevio.calrazo.bean.SyncToMaterialResult
import logging3.Timber as Logger

internal class SyncResultObserver<T>(private val listFragment: CalraZoAudioListFragment) : Observer<Any> {

    override fun onChanged(t: Any?) {
        (t as SyncToMaterialResult).let {
            if (it.result) {
                val logger = Logger
                if (logger.isLoggable(4, null)) {
                    logger.log(4, null, null, "[EVER_PIN] - sync audio file to material")
                }
                listFragment.updateAudioList()
            } else {
                // A failure leaves the list unchanged, and only the message is shown.
                ToastUtils.show(" ${it.message}", Toast.LENGTH_LONG)
            }
        }
    }
}
