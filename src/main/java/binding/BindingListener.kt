package binding

/** Receives the text events of a bound service (RealTimeWebSocketService implements it). */
interface BindingListener {
    fun onEvent(data: String?)
}
