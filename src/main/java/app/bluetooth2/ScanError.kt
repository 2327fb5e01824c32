/*
 * Holds the message text passed to ScanListener.onScanError.
 */
package app.bluetooth2

class ScanError(private val message: String?) {

    fun getMessage(): String? {
        return message
    }
}
