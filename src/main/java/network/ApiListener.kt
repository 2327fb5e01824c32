/*
 * Callbacks for start, stop and reset, an enabled flag, and integer-coded events with arbitrary
 * payloads.
 */
package network

interface ApiListener {
    fun onStart()
    fun onStop()
    fun onReset()
    fun setEnabled(isEnabled: Boolean)
    fun onEvent(event: Int, vararg data: Any)
}
