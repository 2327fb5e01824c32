/*
 * Adapts a Kotlin function to RxJava's Function by calling it directly.
 */
package com.evernote.ui.long_image.theme

import io.reactivex.functions.Function

class ListMapper<T : Any, R : Any>(private val function: (T) -> R) : Function<T, R> {
    override fun apply(t: T): R = function(t)
}
