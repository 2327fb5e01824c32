package com.obnevio.everheadset.floatwindow

import android.content.Context
import com.evernote.Evernote
import com.evernote.util.DialogFactory

/**
 * Creates and caches the float windows and asks for the overlay permission.
 */
object FloatWindowRegistry {
    private val windowCache = mutableMapOf<FloatWindowType, FloatWindow>()
    @JvmStatic
    var pendingShow = false
    @JvmStatic
    fun getWindow(windowType: FloatWindowType): FloatWindow {
        // One instance per type, built on the app context so it outlives any activity, and kept
        // for the process lifetime.
        return windowCache.getOrPut(windowType) {
            val context = Evernote.getAppContext()
            when (windowType) {
                FloatWindowType.RECORD -> RecordFloatWindow(context)
                FloatWindowType.REC_CARD -> RecCardFloatView(context)
                FloatWindowType.TTS -> TtsPlayPauseFloatView(context)
            }
        }
    }
    /**
     * Closes the float window of windowType and drops a show still waiting for the overlay permission; callback
     * hears true when a window (or a pending show) was closed. context: the screen asking.
     */
    @JvmStatic
    fun closeFloatWindow(context: Context, windowType: FloatWindowType, callback: (Boolean) -> Unit) {
        val wasPending = pendingShow
        pendingShow = false
        val window = windowCache[windowType]
        window?.hide()
        callback(window != null || wasPending)
    }

    @JvmStatic
    fun showWindow(context: Context, windowType: FloatWindowType, callback: (Boolean) -> Unit) {
        // Cleared on every call and set only after the user confirms the permission request, so
        // the caller can show the window once permission is granted.
        pendingShow = false
        if (FloatWindowPermissions.hasPermission(context)) {
            getWindow(windowType).show()
            // Reports false when the window was shown and true when the dialog is cancelled.
            // Confirming does not invoke the callback.
            callback(false)
            return
        }
        DialogFactory.createConfirmDialog(context, object: DialogFactory.ConfirmDialogListener{
            override fun onConfirm() {
                FloatWindowPermissions.requestPermission(context)
                pendingShow = true
            }

            override fun cancel() {
                callback(true)
            }
        }).show()
    }
}
