/*
 * Sends analytics events to Tracker away from the calling thread. Each call launches a GlobalScope
 * coroutine on Dispatchers.Default. The coroutine runs the caller's builder block to fill in
 * category, action and label, copies the extras into a map, and reports the event. It then logs
 * the event when level-4 logging is enabled. Calls return at once, so events from separate calls
 * may be sent in any order.
 */
package com.obnevio.ai.preview

import com.evernote.client.tracker.Tracker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging3.Timber as Logger
import java.util.HashMap

object AITrackHelper {

    /**
     * category is a var so that track can replace it after the builder block has run.
     */
    data class AITrackParam(
        var category: String,
        val action: String,
        val label: String?
    ) {

        class AITrackParamBuilder {
            var category: String = ""
            var action: String = ""
            var label: String? = null
            fun build(): AITrackParam {
                return AITrackParam(category, action, label)
            }
        }
    }

    // Same as trackByParams, but always reports under the "yx_ai" category
    private fun track(block: AITrackParam.AITrackParamBuilder.() -> Unit, vararg extras: Pair<String, String?>?) {
        GlobalScope.launch(Dispatchers.Default) {
            val trackBuilder = AITrackParam.AITrackParamBuilder()
            trackBuilder.block()
            val param = trackBuilder.build()
            param.category = "yx_ai"
            val map = HashMap<String, String>()
            // Drops null pairs and pairs whose value is null. On a duplicate key the later pair
            // wins, so ("a","1") followed by ("a","2") gives {a=2}.
            extras.forEach { pair ->
                if (pair != null) {
                    val second = pair.second
                    if (second != null) {
                        map[pair.first] = second
                    }
                }
            }
            // A null label is sent as an empty string.
            Tracker.trackEvent(param.category, param.action, param.label ?: "", null, map)
            //log for debug
            logDebug("category:${param.category} action:${param.action} label:${param.label} extras:$map")
        }
    }

    fun trackByParams(block: AITrackParam.AITrackParamBuilder.() -> Unit, vararg extras: Pair<String, String?>?) {
        GlobalScope.launch(Dispatchers.Default) {
            val trackBuilder = AITrackParam.AITrackParamBuilder()
            trackBuilder.block()
            val param = trackBuilder.build()
            val map = HashMap<String, String>()
            // Drops null pairs and pairs whose value is null. On a duplicate key the later pair
            // wins, so ("a","1") followed by ("a","2") gives {a=2}.
            extras.forEach { pair ->
                if (pair != null) {
                    val second = pair.second
                    if (second != null) {
                        map[pair.first] = second
                    }
                }
            }
            Tracker.trackEvent(param.category, param.action, param.label ?: "", null, map)
            //log for debug
            logDebug("category:${param.category} action:${param.action} label:${param.label} extras:$map")
        }
    }

    private fun logDebug(msg: String) {
        // Skips the write unless level 4 is loggable. The message has already been built by the
        // caller either way.
        if (Logger.isLoggable(4, null)) {
            Logger.log(4, null, null, "AI_PREVIEW:【打点】$msg")
        }
    }

    // 注册弹窗
    fun trackRegistrationPopup(trackLabel: String?) {
        track({
            action = "registration_popup"
            this.label = trackLabel
        })
    }
}
