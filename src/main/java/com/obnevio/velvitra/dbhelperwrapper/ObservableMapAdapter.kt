/*
 * Adapts a Kotlin lambda into an RxJava Function so it can be passed to map on pair streams.
 */
package com.obnevio.velvitra.dbhelperwrapper

import io.reactivex.functions.Function

class ObservableMapAdapter(private val function: (Pair<String, String>) -> Triple<String,String,Int>) : Function<Pair<String, String>,Triple<String,String,Int>> {
    override fun apply(input: Pair<String, String>): Triple<String,String,Int> {
        return function(input)
    }
}
