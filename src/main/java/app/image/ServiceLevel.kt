package app.image

/**
 * The account's service level. The numeric values step up one per tier (BASIC 1 to PRO 5); they are
 * what the service, intents and preferences carry, and what findByValue turns back into a level.
 * PLUS_MINUS is read as BASIC by its callers.
 */
enum class ServiceLevel(val value: Int) {
    BASIC(1),
    PLUS(2),
    PREMIUM(3),
    BUSINESS(4),
    PRO(5),
    PLUS_MINUS(6);

    companion object {
        /** The level with this value, or null when no level has it. */
        @JvmStatic
        fun findByValue(value: Int): ServiceLevel? = entries.firstOrNull { it.value == value }
    }
}
