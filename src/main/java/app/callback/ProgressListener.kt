/*
 * Callback interface with two events: onStarted, then onResult with a string.
 */
package app.callback

interface ProgressListener {

    fun onStarted()

    fun onResult(result: String)
}
