package binding

/**
 * A component that takes a named event from whoever holds it.
 */
interface EventReceiver {
    fun onEvent(target: String?)
}
