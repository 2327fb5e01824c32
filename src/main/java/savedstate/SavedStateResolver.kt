/*
 * Extends Koin's ParametersHolder so that a request for SavedStateHandle yields the given handle,
 * which may be null. Every other type is looked up by the parent among the values list.
 */
package savedstate

import androidx.lifecycle.SavedStateHandle
import org.koin.core.parameter.ParametersHolder as BaseArgResolver
import kotlin.reflect.KClass

internal class SavedStateResolver(
    private val handle: SavedStateHandle?,
    values: MutableList<Any?>,
) : BaseArgResolver(values) {

    override fun <T> getOrNull(clazz: KClass<*>): T? {
        return if (clazz == SavedStateHandle::class) {
            @Suppress("UNCHECKED_CAST")
            handle as T
        } else {
            super.getOrNull(clazz)
        }
    }
}
