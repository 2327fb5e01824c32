/*
 * Receives integer status changes and integer progress updates separately.
 */
package callbacks2

interface StatusCallback {
    fun onStatusChanged(status: Int)
    fun onProgressChanged(progress: Int)
}
