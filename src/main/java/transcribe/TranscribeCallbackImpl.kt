package transcribe

import android.app.Activity
import android.app.AlertDialog
import android.widget.Toast
import com.obnevio.R

/**
 * Shows the transcribe controllers' results on [activity]: toasts for messages, dialogs for the
 * quota, upgrade and permission cases. [audioType] is the app.speech.AudioType value of the source.
 */
open class TranscribeCallbackImpl(private val activity: Activity, val audioType: Int) : TranscribeCallback {

    private fun alive(): Boolean = !activity.isFinishing && !activity.isDestroyed

    private fun toast(message: String) {
        if (alive() && message.isNotEmpty()) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }
    }

    /** A server message when it has one, else the given string. */
    private fun toast(data: String?, fallback: Int) {
        toast(if (data.isNullOrEmpty()) activity.getString(fallback) else data)
    }

    private fun dialog(title: Int, message: String, button: Int) {
        if (!alive()) return
        AlertDialog.Builder(activity)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(button, null)
            .show()
    }

    override fun showToast(message: String) = toast(message)

    override fun showMessage(message: String) = toast(message)

    override fun showPermissionTip(message: String) =
        dialog(R.string.cannot_transcribe_title, message, R.string.dialog_transcribe_stopped_btn_ok)

    override fun showUpgradeDialog() = dialog(
        R.string.cannot_transcribe_title,
        activity.getString(R.string.transcribe_upgrade_app),
        R.string.dialog_transcribe_stopped_btn_ok
    )

    override fun onSuccess(activity: Activity, data: String) = toast(data, R.string.transcribe_submitted)

    override fun onDataReceived(data: String) = toast(data, R.string.transcribe_failed)

    override fun onPending() = toast(activity.getString(R.string.dialog_audio_is_transcribing))

    override fun onTimeLimit(materialId: String?) = dialog(
        R.string.dialog_no_transcribe_quota_title,
        activity.getString(R.string.dialog_no_transcribe_quota_message),
        R.string.dialog_no_transcribe_quota_btn_no
    )

    override fun onError() = toast(activity.getString(R.string.transcribe_failed))

    override fun onNetworkError() = toast(activity.getString(R.string.transcribe_network_error))

    override fun onTranscribeSuccess(activity: Activity, data: String) = toast(data, R.string.transcribe_submitted)

    override fun onTranscribeFailed() = toast(activity.getString(R.string.transcribe_failed))

    override fun onDurationTooLong(data: String) = toast(data, R.string.transcribe_duration_too_long)

    override fun onFormatNotSupported() = toast(activity.getString(R.string.transcribe_format_not_supported))

    override fun onNoteNotFound(noteGuid: String) = toast(activity.getString(R.string.transcribe_note_not_found))
}
