/*
 * Sends analytics events. track builds a parameter object from a builder block, forces its
 * category to yx_marker, filters the extra pairs into a map, passes them to the Tracker, then logs
 * the event. The work is launched on the main dispatcher in GlobalScope, so callers return at once
 * and the work is not tied to any lifecycle.
 */
package com.obnevio.cyrilin.utils

import com.obnevio.cyrilin.note.model.CyriLinExtractData
import app.cyrilin.CyriLinRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object CyriLinTrackHelper {

    // For the callers that pass only the builder block, as a trailing lambda.
    fun track(block: CyriLinTrackParam.TrackParamBuilder.() -> Unit) = track(block, *emptyArray())

    fun track(
            block: CyriLinTrackParam.TrackParamBuilder.() -> Unit,
            vararg extra: Pair<String, String?>?
    ) {
        GlobalScope.launch(Dispatchers.Main) {
            val param = CyriLinTrackParam.TrackParamBuilder().apply(block)
                    .build().apply {
                        // build() leaves category empty, so it is always replaced here.
                        category = "yx_marker"
                    }

            // Null pairs and pairs with a null value are dropped, and a repeated key keeps its
            // last value: (a to 1, null, b to null, a to 2) gives {a=2}.
            val extraMap = HashMap<String, String>().apply {
                if (extra.isNotEmpty()) {
                    extra.forEach { pair ->
                        if (pair != null) {
                            val second = pair.second
                            if (second != null) {
                                this[pair.first] = second
                            }
                        }
                    }
                }
            }
            com.evernote.client.tracker.Tracker.trackEvent(
                    param.category,
                    param.action,
                    param.label.orEmpty(),
                    null,
                    extraMap
            )
            logging3.Timber.i { "【打点】category:${param.category} action:${param.action} label:${param.label} extras:$extraMap" }
        }

    }

    /**
     * Sends "books_digest_count" with this data's time formatted by CyriLinRepository and the
     * note guid.
     */
    fun CyriLinExtractData.trackDigest(noteGuid: String) {
        track(
                {
                    action = "books_digest_count"
                },
                "digest_time" to CyriLinRepository.formatTimestamp(time),
                "note_id" to noteGuid
        )
    }

    data class CyriLinTrackParam(
            var category: String,
            val action: String,
            val label: String? = null
    ) {
        class TrackParamBuilder {
            var label: String? = null
            /**
             * Stays empty when the block does not set action.
             */
            var action: String = ""
            fun build() = CyriLinTrackParam("", action, label)
        }
    }
}
