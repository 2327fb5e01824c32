package crashlog

import android.content.Intent
import android.os.Bundle
import java.text.SimpleDateFormat
import java.util.ArrayDeque
import java.util.Date
import java.util.Locale

/**
 * Breadcrumbs for crash and diagnostic reports: the last [MAX_ENTRIES] things the app did (screens
 * created, shown and left, activities started, cards and notifications shown, notable steps), each
 * with the time it happened. [getBreadcrumbs] gives them oldest first, one a line.
 */
object CrashLog {

    private const val MAX_ENTRIES = 100

    private val entries = ArrayDeque<String>(MAX_ENTRIES)

    private val timeFormat = SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.US)

    @JvmStatic
    fun log(message: String?) {
        synchronized(entries) {
            if (entries.size == MAX_ENTRIES) {
                entries.removeFirst()
            }
            entries.addLast(timeFormat.format(Date()) + " " + message)
        }
    }

    @JvmStatic
    fun record(message: String?) = log(message)

    @JvmStatic
    fun recordCard(card: String?) = log("card shown: $card")

    @JvmStatic
    fun recordCardId(cardId: Any?) = log("card shown, id: $cardId")

    @JvmStatic
    fun recordNotification(notification: String?) = log("notification shown: $notification")

    @JvmStatic
    fun onActivityCreated(screen: String?, savedInstanceState: Bundle?) =
        log("$screen created" + if (savedInstanceState != null) " (restored)" else "")

    @JvmStatic
    fun onActivityStarted(screen: String?) = log("$screen started")

    @JvmStatic
    fun onActivityResumed(screen: String?) = log("$screen resumed")

    @JvmStatic
    fun onActivityPaused(screen: String?) = log("$screen paused")

    @JvmStatic
    fun onActivityStopped(screen: String?) = log("$screen stopped")

    @JvmStatic
    fun onActivitySaveInstanceState(screen: String?) = log("$screen saves its state")

    @JvmStatic
    fun onActivityDestroyed(screen: String?) = log("$screen destroyed")

    @JvmStatic
    fun logFinish(screen: String?) = log("$screen finish()")

    @JvmStatic
    fun logDestroy(screen: String?) = log("$screen onDestroy()")

    @JvmStatic
    fun logNewIntent(screen: String?) = log("$screen onNewIntent()")

    @JvmStatic
    fun logStartActivity(screen: String?, intent: Intent?) =
        log("$screen starts " + (intent?.component?.className ?: intent?.action))

    @JvmStatic
    fun getBreadcrumbs(): String = synchronized(entries) { entries.joinToString("\n") }
}
