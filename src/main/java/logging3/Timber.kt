/*
 * Fans every log call out to the planted trees. plant adds a tree under a lock and replaces a
 * volatile array snapshot, so logging reads that snapshot without locking and sees either the old
 * set or the new one. With no trees planted, nothing is logged and isLoggable is false. The inline
 * d/i/w/e forms build the message only when some tree accepts the priority.
 */
package logging3

import android.util.Log

object Timber {

    private val trees = ArrayList<Tree>()

    @Volatile
    private var treesArray: Array<Tree> = emptyArray()

    @JvmStatic
    fun isLoggable(priority: Int, tag: String?): Boolean = treesArray.any { it.isLoggable(priority, tag) }

    @JvmStatic
    fun log(priority: Int, tag: String?, t: Throwable?, message: String?) {
        treesArray.forEach { it.log(priority, tag, t, message) }
    }

    @JvmStatic
    fun logWithoutTag(priority: Int, tag: String?, t: Throwable?, message: String?) {
        // The tag argument is not forwarded: each tree receives null and writes without its
        // isLoggable check.
        treesArray.forEach { it.logWithoutTag(priority, null, t, message) }
    }

    /**
     * Lazy forms: the message is built only when the priority is loggable. They log with no tag.
     */
    inline fun d(t: Throwable? = null, message: () -> String) {
        if (isLoggable(Log.DEBUG, null)) log(Log.DEBUG, null, t, message())
    }

    inline fun i(t: Throwable? = null, message: () -> String) {
        if (isLoggable(Log.INFO, null)) log(Log.INFO, null, t, message())
    }

    inline fun w(t: Throwable? = null, message: () -> String) {
        if (isLoggable(Log.WARN, null)) log(Log.WARN, null, t, message())
    }

    inline fun e(t: Throwable? = null, message: () -> String) {
        if (isLoggable(Log.ERROR, null)) log(Log.ERROR, null, t, message())
    }

    /**
     * There is no up-front check here, but each tree still filters the record through Tree.log.
     */
    fun e(t: Throwable) {
        log(Log.ERROR, null, t, null)
    }

    /**
     * Returns a tree that supplies tag when the caller passes none, then forwards to Timber's
     * planted trees.
     */
    fun tagged(tag: String): Tree = object : Tree() {
        override fun isLoggable(priority: Int, t: String?): Boolean =
            Timber.isLoggable(priority, t ?: tag)

        override fun writeLog(priority: Int, t: String?, e: Throwable?, message: String?) {
            Timber.log(priority, t ?: tag, e, message)
        }
    }

    @JvmStatic
    fun plant(tree: Tree) {
        synchronized(trees) {
            trees.add(tree)
            treesArray = trees.toTypedArray()
        }
    }
}
