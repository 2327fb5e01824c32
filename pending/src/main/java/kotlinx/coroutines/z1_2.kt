/*
 * Runs block as a coroutine that starts only when f0 is called, through a helper's
 * startCoroutineNow.
 */
package kotlinx.coroutines

import com.obnevio.everheadset.helper.EverBudsApolloHelper
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.intrinsics.createCoroutineUnintercepted

internal class z1_2<T>(
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> T
) : q0_2<T>(context, false) {


    /**
     * Built once at construction without interception, with this instance as both receiver scope
     * and completion, so block does not run yet.
     */
    private val c = block.createCoroutineUnintercepted(this, this)

    override fun f0() {
        EverBudsApolloHelper.startCoroutineNow(c, this)
    }


}
