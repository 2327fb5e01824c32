/*
 * Process-wide click debouncer. isRapidClick records the current time on every call, so calls that
 * stay under 500 ms apart keep returning true. The two public timestamps are never read here.
 */
package app.auth

object ClickThrottle {
    private var lastClickTime: Long = 0

    @JvmStatic var primaryTimestamp: Long = 0
    @JvmStatic var secondaryTimestamp: Long = 0

    // True when called again within 500 ms of the previous call.
    @JvmStatic
    fun isRapidClick(): Boolean {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime < 500) {
            lastClickTime = System.currentTimeMillis()
            return true
        }
        lastClickTime = System.currentTimeMillis()
        return false
    }
}
