package hl

import android.app.Activity

/**
 * What a transcription screen shows the user when a transcription cannot start or stops:
 * TranscribeQuotaHandler gives the note/material dialogs, TranscribeErrorDialogs the real-time ones.
 */
interface TranscribeDialogCallbacks {

    fun showStoppedDialog(activity: Activity, referrerEvent: String?)

    fun showNoNetworkToast(activity: Activity)

    fun showCannotTranscribeDialog(activity: Activity, message: String?)

    fun showToast(message: String?)

    fun showNetworkUnstableDialog(activity: Activity)

    fun showNoQuotaDialog(activity: Activity, referrerEvent: String?)

    fun showAlreadyTranscribingDialog(activity: Activity)
}
