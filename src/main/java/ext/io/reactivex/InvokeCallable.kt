/*
 * Adapts a Kotlin function to Callable, returning its result from call().
 */
package ext.io.reactivex

import java.util.concurrent.Callable

class InvokeCallable(val function: () -> Any?) : Callable<Any?>
{
	override fun call(): Any?
	{
		return function()
	}
}
