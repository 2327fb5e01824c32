/*
 * Declares page navigation actions for an implementer to carry out; nothing here performs them.
 */
package navigation

interface PageNavigator {
    fun back()
    fun home()
    fun reload()
    fun close()
    fun forward()
}
