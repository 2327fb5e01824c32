package transcribe

import android.app.Activity

/**
 * What the transcribe controllers report to their screen (note audio and library material).
 */
interface TranscribeCallback {
    fun showToast(message: String)
    fun showMessage(message: String)
    fun showPermissionTip(message: String)
    fun showUpgradeDialog()

    /** A library material was submitted; [data] is the server's message. */
    fun onSuccess(activity: Activity, data: String)
    fun onDataReceived(data: String)
    fun onPending()
    fun onTimeLimit(materialId: String?)
    fun onError()
    fun onNetworkError()

    /** A note's audio was submitted; [data] is the server's message. */
    fun onTranscribeSuccess(activity: Activity, data: String)
    fun onTranscribeFailed()
    fun onDurationTooLong(data: String)
    fun onFormatNotSupported()
    fun onNoteNotFound(noteGuid: String)
}
