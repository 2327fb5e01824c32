/*
 * Packs a session and a body into a Pair of String and JsonObject; either cast throws
 * ClassCastException on other types.
 */
package com.obnevio.velvitra.request

object SessionBodyZipper : io.reactivex.functions.BiFunction<Any, Any, Any> {
    override fun apply(
        session: Any,
        body: Any,
    ): Any {
        val sessionString = session as String
        val bodyJson = body as com.google.gson.JsonObject
        return Pair(sessionString, bodyJson)
    }
}
