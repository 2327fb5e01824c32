package tracking

/**
 * One event of the markup editor to be tracked: category, action, label and a value.
 */
class TrackingEvent(val category: String, val action: String, val label: String, val value: Long)
