/*
 * Resolves guids to one shared value: for each guid, the first pair whose first element matches
 * records its second element.
 */
package com.obnevio.velvitra.dbhelperwrapper

import io.reactivex.functions.BiFunction

internal object GuidPairResolver : BiFunction<List<Pair<String, String>>, List<String>, Pair<Boolean, String>> {
    override fun apply(guidPairs: List<Pair<String, String>>, guids: List<String>): Pair<Boolean, String> {
        val resultMap = hashMapOf<String, String>()
        // An empty guid list passes this check but leaves the map empty, so the result is still
        // false to "".
        val isFound = guids.isEmpty() || guids.all { guid ->
            guidPairs.firstOrNull { it.first == guid }?.apply {
                resultMap[this.second] = this.first
            } != null
        }
        // Example: guids [a, b] with pairs (a, s1) and (b, s1) give the map {s1: b}, so the result
        // is true to s1.
        return if (isFound && (resultMap.size == 1) && resultMap.keys.first().isNotEmpty()) {
            true to resultMap.keys.first()
        } else {
            false to ""
        }
    }
}
