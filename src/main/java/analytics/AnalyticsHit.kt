/*
 * Models the hits sent to an AnalyticsTracker as a sealed pair of event and screen-view types,
 * both acting as EventSender events. Events can only be built through Factory.create, which makes
 * the DATA_WAREHOUSE_EVENT dimension agree with the isDataWarehouseEvent flag before the
 * constructor checks the text fields.
 */
package analytics

import app.event.EventSender

sealed class AnalyticsHit : EventSender.Event2<AnalyticsTracker, AnalyticsHit> {

    data class Event private constructor(
        val category: String,
        val action: String,
        val label: String,
        val value: Long,
        val customDimensions: Map<AnalyticsDimension, String>
    ): AnalyticsHit() {

        /**
         * Runs on every construction, including copy(); isNotBlank also rejects whitespace-only
         * text, so a label of " " throws IllegalArgumentException. Value and dimensions are not
         * checked.
         */
        init {
            require(category.isNotBlank()) { "category must not be empty" }
            require(action.isNotBlank()) { "action must not be empty" }
            require(label.isNotBlank()) { "label must not be empty" }
        }

        companion object Factory {
            fun create(
                category: String,
                action: String,
                label: String,
                value: Long = 0L,
                isDataWarehouseEvent: Boolean = false,
                customDimensions: Map<AnalyticsDimension, String> = emptyMap()
            ): Event {
                // Example: flag true and empty map gives {DATA_WAREHOUSE_EVENT="1"}; flag true
                // with an existing "0" keeps "0"; flag false with the key present drops it. Map
                // plus and minus return new maps, leaving the caller's map as passed.
                val modifiedCustomDimensions = when {
                    isDataWarehouseEvent -> {
                        if (customDimensions.containsKey(AnalyticsDimension.DATA_WAREHOUSE_EVENT)) {
                            customDimensions
                        } else {
                            // Data warehouse flag set, but dimension not available. Add it.
                            customDimensions + (AnalyticsDimension.DATA_WAREHOUSE_EVENT to "1")
                        }
                    }
                    customDimensions.containsKey(AnalyticsDimension.DATA_WAREHOUSE_EVENT) -> {
                        // Data warehouse flag not set, but dimension available. Remove it.
                        customDimensions - AnalyticsDimension.DATA_WAREHOUSE_EVENT
                    }
                    else -> customDimensions
                }

                // Blank category, action or label make create throw here, after the dimension map
                // is built.
                return Event(
                    category,
                    action,
                    label,
                    value,
                    modifiedCustomDimensions
                )
            }
        }
    }

    data class ScreenView private constructor(
        val screenName: String,
        val customDimension: String?
    ): AnalyticsHit()
}
