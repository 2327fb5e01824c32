/*
 * Small wrappers that turn screen events into calls to track. Each one fixes an action
 * (real_time_recording, transcribe_page or transfer_setting) and a label, and adds extra key/value
 * pairs. track puts the pairs into a map and sets model to rec_two for calrazo real_time_recording
 * events when isCalraZoPlus returns true. It then sends the event to Tracker and logs it at
 * priority 3.
 */
package com.obnevio.everheadset.translate

import com.evernote.client.tracker.Tracker
import com.obnevio.calrazo.CalraZoDeviceInfo
import logging3.Timber as Logger

/**
 * The caller's category is sent as the category, and "transfer" is sent as the label.
 */
fun trackTransfer(category: String) =
    trackRealTimeEvent(category, "transfer")

fun trackSwitchLanguage(category: String, language: String) =
    trackRealTimeEvent(category, "switch_language", "language" to language)

fun trackTranslate(category: String) =
    trackRealTimeEvent(category, "translate")

fun trackSwitchTranslateLanguage(category: String, language: String) =
    trackRealTimeEvent(category, "switch_translate_language", "language" to language)

fun trackCancel(category: String) =
    trackTransferSetting(category, "cancel")

/**
 * A null or empty translateType reports translate_status as off and leaves out translate_language;
 * otherwise both are sent.
 */
fun trackTransferConfirm(category: String, isTransferOn: Boolean, transferLanguage: String, translateType: String?) {
    if (translateType.isNullOrEmpty()) {
        trackTransferSetting(
            category, "confirm", "transfer_language" to transferLanguage,
            "speakers_status" to if (isTransferOn) "on" else "off",
            "translate_status" to "off"
        )
    } else {
        trackTransferSetting(
            category, "confirm", "transfer_language" to transferLanguage,
            "speakers_status" to if (isTransferOn) "on" else "off",
            "translate_status" to "on",
            "translate_language" to translateType
        )
    }
}

fun trackTransferSettingShow(category: String) =
    trackTransferSetting(category, "transfer_setting_show")

fun trackRecordingClick(label: String?) =
    trackRealTimeRecording(label, "click")

fun trackRecordingShow(label: String?) =
    trackRealTimeRecording(label, "show")

/**
 * details_page events always carry model=rec_two under the calrazo category, because this call
 * passes that value directly.
 */
fun trackDetailsPage(label: String?, eventType: String?) =
    track("calrazo", "details_page", label, "event_type" to eventType, "model" to "rec_two")

fun trackTransliterateAll(category: String?) =
    trackTranscribePage(category, "transliterate all")

// saveNoteStyle is the 1-based position of the chosen note style
fun trackSaveNote(category: String, saveNoteStyle: Int) = trackTranscribePage(
    category, "save_note", "type" to when (saveNoteStyle) {
        // Any value outside 1 to 4 throws NoWhenBranchMatchedException, and no event is sent.
        1 -> "time"
        2 -> "text"
        3 -> "sentence"
        4 -> "full_text"
        else -> throw NoWhenBranchMatchedException()
    }
)

fun trackRetranslate(category: String?) =
    trackTranscribePage(category, "retranslate")

/**
 * Uses the fixed calrazo category and the caller's label. trackRealTimeEvent, by contrast, takes
 * the caller's category and uses the event type as the label.
 */
private fun trackRealTimeRecording(label: String?, eventType: String?) =
    track("calrazo", "real_time_recording", label, "event_type" to eventType)

@Suppress("SameParameterValue")
private fun trackRealTimeEvent(category: String?, eventType: String?, vararg params: Pair<String, String?>) =
    track(category, "real_time_recording", eventType, *params)

@Suppress("SameParameterValue")
private fun trackTranscribePage(category: String?, eventType: String?, vararg params: Pair<String, String?>) =
    track(category, "transcribe_page", eventType, *params)

@Suppress("SameParameterValue")
private fun trackTransferSetting(category: String?, eventType: String?, vararg params: Pair<String, String?>) =
    track(category, "transfer_setting", eventType, *params)

/**
 * Params are copied into the map in order, so a repeated key keeps its last value. For calrazo
 * real_time_recording events, "model" is overwritten with "rec_two" whenever isCalraZoPlus()
 * returns true.
 */
private fun track(category: String?, action: String?, label: String?, vararg params: Pair<String, String?>) {
    // A new map is built for each call; with no params it holds at most the model entry.
    val extraMap = HashMap<String, String?>()
    params.takeIf { it.isNotEmpty() }?.onEach { extraMap[it.first] = it.second }
    if (category == "calrazo" && action == "real_time_recording" && CalraZoDeviceInfo.isCalraZoPlus()) {
        extraMap["model"] = "rec_two"
    }

    // The value argument is always null, so extras travel only in the map.
    Tracker.trackEvent(category, action, label, null, extraMap)
    // The message, including the joined map, is built only when priority 3 is loggable.
    if (Logger.isLoggable(3, null)) {
        Logger.log(
            3,
            " \u3010RecDeviceTracker\u3011track with category=$category,action=$action,label=$label,extraMap=${extraMap.map { "${it.key}:${it.value}" }.joinToString()}",
            null,
            null
        )
    }
}
