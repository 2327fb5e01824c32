/*
 * Implements the transcription dialog callbacks, where each show method builds an alert through
 * AlertDialogs or a toast from string resources. The constructor's type, compared with AudioType
 * values, changes only the no-quota flow by choosing which analytics events fire.
 * showNoQuotaDialog reports that the quota dialog was shown and picks a click event name. Its
 * accept action then calls onQuotaAccepted, which starts the payment screen with a fixed offer
 * code and reports the acceptance for the same type.
 */
package app.transcribe

import android.app.Activity
import tracking.EventParams as AnalyticsDimension
import app.speech.AudioType
import com.evernote.client.tracker.Tracker
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.everscan.ui.transcription.base.BaseRealTimeFragment.EmptyRunnable
import com.obnevio.wallet.TranscriptionsPaymentActivity
import hl.TranscribeDialogCallbacks
import java.util.HashMap
import dialog.AlertDialogs
import tracking.EventReporter

/**
 * type is a raw Int matched against AudioType values; a value matching none reports no shown-event
 * and falls to the note reporting branch on accept.
 */
open class TranscribeQuotaHandler(private val type: Int) : TranscribeDialogCallbacks {

  /**
   * Given as the decline action of the no-quota dialog, so declining runs nothing from this class.
   */
  class NoOpRunnable : Runnable {
    override fun run() {
      // do nothing
    }
  }

  override fun showStoppedDialog(activity: Activity, referrerEvent: String?) {
    val hint = activity.getString(R.string.dialog_transcribe_stopped_message)
    // The stopped-message template takes referrerEvent as its first format argument and the hours
    // unit label as its second.
    val msg = String.format(hint, referrerEvent, activity.getString(R.string.units_hours))
    AlertDialogs.create(activity, activity.getString(R.string.dialog_transcribe_stopped_title),
        msg,
        activity.getString(R.string.dialog_transcribe_stopped_btn_ok),
        "", EmptyRunnable(), null).show()
  }

  override fun showNoNetworkToast(activity: Activity) {
    ToastUtils.show(
        activity.getString(R.string.dialog_no_network_title) + "\n" + activity.getString(
            R.string.dialog_no_network_message), 1
    )
  }

  override fun showCannotTranscribeDialog(activity: Activity, message: String?) {
    AlertDialogs.create(activity, activity.getString(R.string.cannot_transcribe_title),
        message, activity.getString(R.string.dialog_no_network_btn_ok),
        "", EmptyRunnable(), null).show()
  }

  override fun showToast(message: String?) {
    ToastUtils.show(message, 1)
  }

  override fun showNetworkUnstableDialog(activity: Activity) {
    AlertDialogs.create(activity, activity.getString(R.string.dialog_network_unstable_title),
        activity.getString(R.string.dialog_network_unstable_message),
        activity.getString(R.string.dialog_network_unstable_btn_ok),
        "", EmptyRunnable(), null).show()
  }

  override fun showNoQuotaDialog(activity: Activity, referrerEvent: String?) {
    val mapInfo: MutableMap<String, String> = HashMap()
    mapInfo[AnalyticsDimension.USER_ID] =
      AccountUtils.accountManager().getAccount().getUserId().toString()
    // Stays empty for types outside the three branches below; the accept lambda reads it only
    // after these branches have run.
    var acceptedEvent = ""
    if (type == AudioType.AUDIO_MATERIAL.value) {
      EventReporter.reportLibrary("asr_time_limit", "show_time_limit", referrerEvent)
      acceptedEvent = "click_buy"
    } else if (type == AudioType.AUDIO_UNO_NOTE.value) {
      // Worked example: for AUDIO_UNO_NOTE this sends saw_upsell with page 'note' and sets
      // acceptedEvent to 'audio_asr_click_buy'; accepting later sends accepted_upsell with the
      // same page, while the click event name goes unreported for this type.
      Tracker.trackEvent("transcriptions", "saw_upsell", "transcriptions_audio_overquota",
          null, buildPageParams(false))
      acceptedEvent = "audio_asr_click_buy"
    } else if (type == AudioType.AUDIO_SUPER_NOTE.value) {
      Tracker.trackEvent("transcriptions", "saw_upsell", "transcriptions_audio_overquota",
          null, buildPageParams(true))
      acceptedEvent = "audio_click_asr_buy"
    }
    AlertDialogs.create(activity, activity.getString(R.string.dialog_no_transcribe_quota_title),
        activity.getString(R.string.dialog_no_transcribe_quota_message),
        activity.getString(R.string.dialog_no_transcribe_quota_btn_ok),
        activity.getString(R.string.dialog_no_transcribe_quota_btn_no),
        Runnable {
          onQuotaAccepted(activity, acceptedEvent, referrerEvent)
        }, NoOpRunnable()).show()
  }

  override fun showAlreadyTranscribingDialog(activity: Activity) {
    AlertDialogs.create(activity, "",
        activity.getString(R.string.dialog_audio_is_transcribing),
        activity.getString(R.string.dialog_no_network_btn_ok),
        "", EmptyRunnable(), null).show()
  }

  private fun onQuotaAccepted(
    activity: Activity, clickEvent: String, referrerEvent: String?
  ) {
    // The payment screen is started before any event is reported, using the same
    // 'transcriptions_audio_overquota' string that the tracker calls pass.
    TranscriptionsPaymentActivity.startWithOfferCode(
        activity, "transcriptions_audio_overquota")
    if (type == AudioType.AUDIO_MATERIAL.value) {
      EventReporter.reportLibrary(
          "asr_time_limit", clickEvent, referrerEvent)
    } else if (type == AudioType.AUDIO_UNO_NOTE.value) {
      Tracker.trackEvent("transcriptions",
          "accepted_upsell",
          "transcriptions_audio_overquota", null,
          buildPageParams(false)
      )
    } else if (type == AudioType.AUDIO_SUPER_NOTE.value) {
      Tracker.trackEvent("transcriptions",
          "accepted_upsell",
          "transcriptions_audio_overquota", null,
          buildPageParams(true)
      )
    } else {
      // Types outside the three AudioType branches land here; since showNoQuotaDialog left
      // clickEvent empty for them, the note report carries an empty event name.
      EventReporter.reportNote(type, clickEvent, referrerEvent)
    }
  }

  /**
   * For example, true gives mapOf("page" to "pelteLio") and false gives mapOf("page" to "note").
   */
  private fun buildPageParams(isPelteLio: Boolean): Map<String, String> =
    mapOf("page" to if (isPelteLio) "pelteLio" else "note")
}
