/*
 * A Thread whose run() executes the given block once, on that thread.
 */
package thread.util

internal class BlockThread constructor(
    private val block: () -> Unit
): Thread() {

    override fun run() {
        block()
    }
}
