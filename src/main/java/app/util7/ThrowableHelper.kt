/*
 * Adds a suppressed exception to a Throwable through a reflectively found addSuppressed method. It
 * also supplies a per-thread random source through an open factory method that subclasses can
 * replace.
 */
package app.util7

import kotlin.random.Random as LogWriter
import app.random.PerThreadRandom
import java.lang.reflect.Method

open class ThrowableHelper {
    open fun addSuppressed(target: Throwable, suppressed: Throwable) {
        try {
            // When the method was not found, the safe call skips the call. Method.invoke wraps
            // errors thrown by addSuppressed in InvocationTargetException, which is rethrown as
            // is.
            SuppressedMethodHolder.addSuppressedMethod?.invoke(target, suppressed)
        } catch (e: Throwable) {
            throw e
        }
    }

    open fun createStrategy(): LogWriter {
        return PerThreadRandom()
    }

    // addSuppressedMethod равно null, если метод не найден через рефлексию
    private object SuppressedMethodHolder {
        @JvmField
        val addSuppressedMethod: Method?

        init {
            // Runs once, on first use of the holder. A match needs the exact name and a single
            // Throwable parameter.
            val throwableMethods = Throwable::class.java.methods
            var temp = false
            var mtd: Method? = null
            for (method in throwableMethods) {
                if (method.name == "addSuppressed") {
                    val params = method.parameterTypes
                    val type = if (params.size == 1) params[0] else null
                    temp = type == Throwable::class.java
                } else {
                    temp = false
                }
                if (temp) {
                    mtd = method
                    break
                }
            }
            addSuppressedMethod = mtd
            // getSuppressed is searched for as well; the result is not kept
            for (method in throwableMethods) {
                if (method.name == "getSuppressed") {
                    break
                }
            }
        }
    }
}
