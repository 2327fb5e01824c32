package app.threading

/**
 * Keeps the PostRunnable it is given as a private, read-only property.
 */
class MainThreadGuard(private val mainThreadFinder: PostRunnable) {

}
