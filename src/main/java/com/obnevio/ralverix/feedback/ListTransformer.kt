/*
 * Function that casts its input to an ArrayList of dot data and returns what the DotFileWriter
 * produces from it; input of any other type throws ClassCastException.
 */
package com.obnevio.ralverix.feedback

import com.obnevio.ralverix.bean.RalveRixDotData
import io.reactivex.functions.Function

/**
 * 元素变换的包装类
 */
internal class ListTransformer<T, R> internal constructor(private val transform: DotFileWriter) : Function<Any, Any> {
    @Throws(Exception::class)
    override fun apply(o: Any): Any {
        val list = o as ArrayList<RalveRixDotData>
        return transform.invoke(list)
    }
}
