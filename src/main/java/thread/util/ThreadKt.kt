/*
 * Builds a BlockThread, applies only the options that were passed, and starts it unless start is
 * false.
 */
package thread.util

fun startThread(
    start: Boolean = true,
    daemon: Boolean = false,
    loader: ClassLoader?,
    name: String? = null,
    priority: Int = -1,
    block: () -> Unit
): Thread {
    val thread = BlockThread(block)
    // Only true is applied, so the default leaves the daemon status the thread was created with.
    if (daemon) thread.isDaemon = daemon
    // The default of -1, or any value of 0 or below, keeps the priority the thread was created
    // with.
    if (priority > 0) thread.priority = priority
    if (name != null) thread.name = name
    if (loader != null) thread.contextClassLoader = loader
    // With start false the thread comes back unstarted, and the caller must start it.
    if (start) thread.start()
    return thread
}
