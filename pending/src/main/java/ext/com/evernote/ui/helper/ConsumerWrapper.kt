package ext.com.evernote.ui.helper

import js.b_2

/**
 * Adapts a two-argument Kotlin lambda to the b_2 callback interface.
 */
class ConsumerWrapper<T, U>
constructor(val function: (T, U) -> Unit) : b_2<T, U> {
    override fun accept(t: T, u: U) = function(t, u)
}
