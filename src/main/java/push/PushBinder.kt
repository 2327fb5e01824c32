package push

/**
 * Binds this install to the push service once per process. Push is a device service that hands
 * out no token here (the push SDKs are stand-ins), so binding records that the app asked for it,
 * and messages keep coming through the app's own WebSocket connection.
 */
object PushBinder {

    @Volatile
    private var bound = false

    @JvmStatic
    fun isBound(): Boolean = bound

    @JvmStatic
    @Synchronized
    fun bind() {
        bound = true
    }
}
