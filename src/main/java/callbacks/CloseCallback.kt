package callbacks

/**
 * Told when the thing it is registered on closes, so that it can close what it holds in turn.
 */
fun interface CloseCallback {
    fun close()
}
