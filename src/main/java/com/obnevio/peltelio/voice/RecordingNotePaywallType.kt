/*
 * Defines the paywall variants and maps each one to the icon, texts and tracking values shown by
 * the paywall fragment. The two fixed variants carry a built-in category and offer code, while
 * AiTimes takes both from its caller. getUiModel builds a new model on each call.
 */
package com.obnevio.peltelio.voice

import androidx.annotation.Keep
import com.obnevio.R
import java.io.Serializable

/**
 * Serializable so a variant can travel in a fragment's arguments and be read back with
 * getSerializable("type").
 */
@Keep
sealed class RecordingNotePaywallType: Serializable {
    /**
     * category：yx_ai_audio offerCode: ai_transcriptions_meeting_leftless30min
     */
    @Keep
    object MeetingRecordTime : RecordingNotePaywallType()

    /**
     * category：yx_ai_audio offerCode: ai_transcriptions_audio_nomin
     */
    @Keep
    object RecordingTranscriptionTime : RecordingNotePaywallType()

    /**
     * The caller's category and offerCode pass unchanged into the model for tracking and the
     * upgrade offer.
     */
    @Keep
    data class AiTimes(
        val category: String,
        val offerCode: String
    ) : RecordingNotePaywallType()

    /**
     * 获取ui
     */
    fun getUiModel(): RecordingNotePaywallUiModel {
        /**
         * The when covers every subtype of the sealed class, so adding a variant fails to compile
         * until it gets a branch here.
         */
        return when (this) {
            is AiTimes -> {
                RecordingNotePaywallUiModel(
                    iconRes = R.drawable.ic_rn_paywall_ai_times,
                    titleRes = R.string.rn_paywall_ai_times_title,
                    descRes = R.string.rn_paywall_ai_times_desc,
                    unlockRes = R.string.rn_paywall_ai_times_unlock,
                    extraRes = R.string.rn_paywall_ai_times_extra,
                    category = category,
                    offerCode = offerCode
                )
            }

            is MeetingRecordTime -> {
                RecordingNotePaywallUiModel(
                    iconRes = R.drawable.ic_rn_paywall_meeting_record_time,
                    titleRes = R.string.rn_paywall_meeting_record_time_title,
                    descRes = R.string.rn_paywall_meeting_record_time_desc,
                    unlockRes = R.string.rn_paywall_meeting_record_time_unlock,
                    extraRes = null,
                    category = "yx_ai_audio",
                    offerCode = "ai_transcriptions_meeting_leftless30min"
                )
            }
            is RecordingTranscriptionTime -> {
                RecordingNotePaywallUiModel(
                    iconRes = R.drawable.ic_rn_paywall_stt_time,
                    titleRes = R.string.rn_paywall_stt_time_title,
                    descRes = R.string.rn_paywall_stt_time_desc,
                    unlockRes = R.string.rn_paywall_stt_time_unlock,
                    extraRes = R.string.rn_paywall_stt_time_extra,
                    category = "yx_ai_audio",
                    offerCode = "ai_transcriptions_audio_nomin"
                )
            }
        }
    }


}
