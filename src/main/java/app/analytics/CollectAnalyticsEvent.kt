/*
 * Describes one analytics event by category, action, label and value, plus a data-warehouse flag,
 * with secondary constructors for the common shapes.
 */
package app.analytics

data class CollectAnalyticsEvent(
    val category: String = "collect",
    val action: String,
    val label: String,
    val value: Long = 0,
    val dataWareHouseEvent: Boolean = true
) {
    /**
     * Category becomes "collect", value stays 0 and the flag stays true.
     */
    constructor(action: String, label: String) : this(
        category = "collect",
        action = action,
        label = label
    )

    constructor(category: String, action: String, label: String, value: Long) : this(
        category = category,
        action = action,
        label = label,
        value = value,
        dataWareHouseEvent = true
    )

    companion object {
        // Prefixes the source, e.g. "home" becomes "entry_source: home".
        fun formatEntrySource(entrySource: String): String {
            return "entry_source: $entrySource"
        }
    }

}
