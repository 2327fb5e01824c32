/*
 * Combines a session String and a guid List into one Pair; a value of another type fails its cast
 * with ClassCastException.
 */
package com.obnevio.velvitra.request

object SessionGuidsCombiner : io.reactivex.functions.BiFunction<Any, Any, Any> {
    override fun apply(
        session: Any,
        guids: Any,
    ): Any {
        val sessionString = session as String
        val guidsList = guids as List<*>
        return Pair(sessionString, guidsList)
    }
}
