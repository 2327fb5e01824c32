/*
 * Pairs a session String with a guid List for the next stage; a mismatched type throws
 * ClassCastException at the cast.
 */
package com.obnevio.velvitra.request

object SessionGuidsPairer2 : io.reactivex.functions.BiFunction<Any, Any, Any> {
    override fun apply(
        session: Any,
        guids: Any,
    ): Any {
        val sessionString = session as String
        val guidsList = guids as List<*>
        return Pair(sessionString, guidsList)
    }
}
