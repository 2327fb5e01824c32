package tasks

/** Work handed to a handler or a view to run later, on its thread (a DeferredAction of the kind past the named ones). */
fun interface DeferredTask {
    fun execute()
}
