package control

/**
 * Told of each work state the earbuds report (0 idle, 1 in a call, ...).
 */
interface ServiceStateListener {
    fun onStateChange(state: Int)
}
