/*
 * Binds an AsyncTimeout to one socket. closeTimedOutSocket closes that socket and logs any
 * Exception from close instead of throwing it. newTimeoutException builds a SocketTimeoutException
 * with message "timeout" that keeps the given error, when there is one, as its cause.
 */
package streams

import java.io.IOException
import java.net.Socket
import java.net.SocketTimeoutException
import java.util.logging.Level

internal class SocketTimeout
/** @param socket non-null socket to interrupt on timeout.
 */
(
        private val socket: Socket
) : AsyncTimeout() {

    override fun newTimeoutException(e: IOException?): IOException {
        val ioe = SocketTimeoutException("timeout")
        if (e != null) {
            ioe.initCause(e)
        }
        return ioe
    }

    override fun closeTimedOutSocket() {
        try {
            socket.close()
        } catch (e: Exception) {
            Platform.get().log(Level.WARNING, "Failed to close timed out socket " + socket, e)
        } catch (ae: AssertionError) {
            // An AssertionError that Util2 accepts is logged like an ordinary close failure, and
            // any other AssertionError is rethrown.
            if (Util2.isAndroidAssertionError(ae)) {
                Platform.get().log(Level.WARNING, "Failed to close timed out socket " + socket, ae)
            } else {
                throw ae
            }
        }
    }
}
