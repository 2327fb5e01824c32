/*
 * Pairs a session string with a guid list, so values from two streams can travel on as one Pair.
 */
package com.obnevio.velvitra.request

import io.reactivex.functions.BiFunction

object SessionGuidsPairer : BiFunction<String, List<*>, Pair<String, List<*>>> {
    override fun apply(session: String, guids: List<*>): Pair<String, List<*>> {
        return Pair(session, guids)
    }
}
