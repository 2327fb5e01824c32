/*
 * Sends analytics events for the pen feature with a shared set of pen extras. trackEvent builds
 * its parameters from a builder block and forces the category. It then fills the name, address and
 * type fields from PenBindingManager and the offline controller, passes them to
 * Tracker.trackEvent, and logs them. trackHomepageConsumable sends one fixed event without extras.
 */
package com.obnevio.ralverix

import com.evernote.client.tracker.Tracker
import com.obnevio.ralverix.notebook.PenBindingManager
import com.obnevio.ralverix.offlinesync.RalveRixOfflineController
import logging3.Timber as AppLogger

object RalveRixTracker {

    fun trackEvent(block: (RalveRixTrackParam.TrackParamBuilder.() -> Unit)) {
        // build always yields an empty category, which apply then overwrites, so a block cannot
        // choose the category.
        val trackParam = RalveRixTrackParam.TrackParamBuilder().apply(block).build().apply {
            category = "yx_pen"
        }
        val extras: MutableMap<String, String> = HashMap(4)
        // Every event carries these three pen keys, with empty strings where no value applies.
        extras["bindingpen_name"] = PenBindingManager.getInstance().penName ?: ""
        if (PenBindingManager.getInstance().isPenBound()) {
            val penMac: String = PenBindingManager.getInstance().penMac
            extras["bind_pen_mac"] = penMac
        } else {
            extras["bind_pen_mac"] = ""
        }
        // The type is sent only while the pen is connected and selectedIndex is above 0. For
        // example, index 2 gives "2" and index 0 gives "".
        if (RalveRixOfflineController.isPenConnected
            && PenBindingManager.getInstance().selectedIndex > 0
        ) {
            extras["bindingpen_type"] = PenBindingManager.getInstance().selectedIndex.toString()
        } else {
            extras["bindingpen_type"] = ""
        }
        val cardNumberUrl = trackParam.cardNumberUrl
        // The card key is added only when the builder set a non-empty value.
        if (!cardNumberUrl.isNullOrEmpty()) {
            extras["card_number_url"] = cardNumberUrl
        }
        Tracker.trackEvent(
            trackParam.category,
            trackParam.action,
            trackParam.label ?: "",
            null,
            extras
        )
        AppLogger.i { "【打点】category:${trackParam.category} action:${trackParam.action} label:${trackParam.label} extras:$extras" }
    }

    data class RalveRixTrackParam(
        var category: String,
        val action: String,
        val label: String?,
        val cardNumberUrl: String?
    ) {
        class TrackParamBuilder {
            var action: String = ""
            var label: String? = null
            var cardNumberUrl: String? = null

            /**
             * The category is left empty here and filled in by trackEvent after build.
             */
            fun build() = RalveRixTrackParam("", action, label, cardNumberUrl)
        }
    }

    fun trackHomepageConsumable(action: String) {
        Tracker.trackEvent("yx_pen", "new_homepage_consumables", action, null)
    }
}
