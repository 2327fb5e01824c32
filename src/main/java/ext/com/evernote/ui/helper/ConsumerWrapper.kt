package ext.com.evernote.ui.helper

import io.reactivex.functions.BiConsumer

/**
 * Adapts a two-argument Kotlin lambda to the BiConsumer callback interface.
 */
class ConsumerWrapper<T, U>
constructor(val function: (T, U) -> Unit) : BiConsumer<T, U> {
    override fun accept(t: T, u: U) = function(t, u)
}
