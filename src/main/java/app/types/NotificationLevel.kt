/*
 * Maps notification levels to integer codes 0 to 2 and back.
 */
package app.types

enum class NotificationLevel(val value: Int) {
    NONE(0),
    NOTIFICATION(1),
    EMAIL_AND_NOTIFICATION(2);

    companion object {
        private val LOOKUP = NotificationLevel.values().associateBy(NotificationLevel::value)

        /**
         * Null or an unknown code, such as 3, gives null.
         */
        fun fromValue(integer: Int?): NotificationLevel? {
            return integer?.let { LOOKUP[it] }
        }
    }
}
