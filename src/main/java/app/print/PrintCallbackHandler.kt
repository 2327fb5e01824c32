/*
 * Maps write-result callbacks invoked on a generated proxy to the caller's Callback:
 * onWriteFinished becomes onSuccess, every other method name becomes onFailure, and null is
 * returned because these callbacks return nothing.
 */
package app.print

import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

internal class PrintCallbackHandler(private val callback: PdfPrinter.Callback?) : InvocationHandler {

    @Throws(Throwable::class)
    override fun invoke(o: Any?, method: Method, objects: Array<Any>?): Any? {

        when (method.name) {
            "onWriteFinished" -> {
                callback?.onSuccess()
            }
            else -> {
                callback?.onFailure()
            }
        }

        return null
    }
}
