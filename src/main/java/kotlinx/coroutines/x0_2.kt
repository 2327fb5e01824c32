/*
 * Adapts a Future to DisposableHandle; dispose cancels it without interrupting a task that is
 * already running.
 */
package kotlinx.coroutines

import java.util.concurrent.Future

private class x0_2(
    private val a: Future<*>
) : DisposableHandle {
    
    override fun dispose() {
        a.cancel(false)
    }
    
    override fun toString(): String = "DisposableFutureHandle[$a]"
}
