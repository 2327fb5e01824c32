package throttle

import android.os.Handler
import android.os.Looper

/**
 * Debounces submitted values: each submit restarts the wait, and the last value submitted becomes
 * [value] once [delayMillis] pass with no newer submit (app.ui2.KeyboardHelper records the
 * keyboard state it asked for this way).
 */
abstract class Debouncer<T>(private val delayMillis: Long) {
    private val handler = Handler(Looper.getMainLooper())
    private var pending: T? = null

    /** The last value that stayed unchanged for the whole wait; null until one has. */
    @Volatile
    var value: T? = null
        private set

    private val settle = Runnable { value = pending }

    fun submit(item: T) {
        pending = item
        handler.removeCallbacks(settle)
        handler.postDelayed(settle, delayMillis)
    }
}
