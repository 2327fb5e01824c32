/*
 * Implements the quota handler's real-time transcription hooks. It shows a toast for no network,
 * nothing for a transcription already running, a tracked upsell dialog when quota runs out, and
 * one-button notices for an unstable network or a stopped session. Upsell views, dismissals and
 * acceptances each send a transcriptions event with OFFER_CODE_RECORDING and the page map from
 * buildUpsellParams.
 */
package com.obnevio.audiotranscribe.realtime

import android.app.Activity
import android.widget.Toast
import com.evernote.client.tracker.Tracker
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.wallet.TranscriptionsPaymentActivity
import dialog.AlertDialogs
import app.transcribe.TranscribeQuotaHandler

/**
 * 实时转写场景的转写错误弹出样例
 */
class TranscribeErrorDialogs(identifier: Int) : TranscribeQuotaHandler(identifier) {

    override fun showNoNetworkToast(activity: Activity) {
        // Joins title and message into one long toast.
        ToastUtils.show(activity.getString(R.string.dialog_no_network_title) + "\n" + activity.getString(R.string.dialog_no_network_message), Toast.LENGTH_LONG)
    }

    /**
     * Shows nothing for this case.
     */
    override fun showAlreadyTranscribingDialog(activity: Activity) {}
    override fun showNoQuotaDialog(activity: Activity, endTime: String?) {
        // Tracked before the dialog is shown, once per call.
        Tracker.trackEvent("transcriptions",
            "saw_upsell",
            OFFER_CODE_RECORDING,
            null,
            buildUpsellParams(true))
        AlertDialogs.create(activity,
            activity.getString(R.string.dialog_no_transcribe_quota_title),
            activity.getString(R.string.dialog_no_transcribe_quota_message_rt),
            activity.getString(R.string.dialog_no_transcribe_quota_btn_ok),
            activity.getString(R.string.dialog_no_transcribe_quota_btn_no_rt),
            Runnable {
                // this is the TranscribeErrorDialogs instance, since Runnable { } here is a
                // lambda, not an object expression.
                onUpsellAccepted(this, activity)
            },
            Runnable {
                Tracker.trackEvent("transcriptions",
                    "dismissed_upsell",
                    OFFER_CODE_RECORDING,
                    null,
                    buildUpsellParams(true))
            }
        ).show()
    }

    override fun showNetworkUnstableDialog(activity: Activity) {
        AlertDialogs.create(
            activity,
            activity.getString(R.string.dialog_network_unstable_title),
            activity.getString(R.string.dialog_network_unstable_message_rt),
            activity.getString(R.string.dialog_network_unstable_btn_ok),
            "",
            Runnable {},
            null
        ).show()
    }

    override fun showStoppedDialog(activity: Activity, endTime: String?) {
        val message = try {
            // endTime is read as seconds and reduced to whole minutes: "150" gives 2 with the
            // minutes unit, dropping 30 seconds, while "45" gives 0 and takes the seconds branch
            // with the raw string.
            val time = java.lang.Long.parseLong(endTime) / 60L
            if (time > 0L) {
                activity.getString(R.string.dialog_transcribe_stopped_message_rt)
                    .format(
                        time,
                        activity.getString(R.string.units_minutes)
                    )
            } else {
                activity.getString(R.string.dialog_transcribe_stopped_message_rt)
                    .format(
                        endTime,
                        activity.getString(R.string.units_seconds)
                    )
            }
        } catch (e: Exception) {
            // A null or non-numeric endTime throws in parseLong and lands here, showing the raw
            // string with the seconds unit.
            e.printStackTrace()
            activity.getString(R.string.dialog_transcribe_stopped_message_rt)
                .format(
                    endTime,
                    activity.getString(R.string.units_seconds)
                )
        }
        AlertDialogs.create(
            activity,
            activity.getString(R.string.dialog_transcribe_stopped_title),
            message,
            activity.getString(R.string.dialog_transcribe_stopped_btn_ok),
            "",
            Runnable {},
            null
        ).show()
    }

    /**
     * Every caller passes true, so page is always "pelteLio".
     */
    private fun buildUpsellParams(isAnnotation: Boolean): Map<String, String> =
        mapOf("page" to if (isAnnotation) "pelteLio" else "note")

    companion object {
        /**
         * 录音相关 Offercode
         */
        const val OFFER_CODE_RECORDING = "transcriptions_recording_overquota"

        /**
         * 从无额度转写弹窗，点击去订阅
         */
        private fun onUpsellAccepted(
            dialogs: TranscribeErrorDialogs,
            activity: Activity
        ) {
            // Opens payment with the same offer code used in the tracking events; being in the
            // companion, it reaches the private buildUpsellParams through the passed instance.
            TranscriptionsPaymentActivity.startWithOfferCode(activity, OFFER_CODE_RECORDING)
            Tracker.trackEvent("transcriptions",
                "accepted_upsell",
                OFFER_CODE_RECORDING,
                null,
                dialogs.buildUpsellParams(true))
        }
    }
}
