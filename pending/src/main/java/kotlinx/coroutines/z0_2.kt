/*
 * Adapts a DisposableHandle into a j_2 whose a and invoke both dispose it, ignoring the cause.
 */
package kotlinx.coroutines

private class z0_2(
    private val a: DisposableHandle
) : j_2() {
    
    override fun a(cause: Throwable?) {
        a.dispose()
    }

    override fun invoke(cause: Throwable?) {
        a.dispose()
    }
    
    override fun toString(): String =
        "DisposeOnCancel[$a]"
}
