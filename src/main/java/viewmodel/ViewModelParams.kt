/*
 * Groups the inputs used to build a view model: an optional class, Koin qualifier,
 * parameter-holder factory and argument Bundle, plus a required store and an optional saved-state
 * owner.
 */
package viewmodel

import android.os.Bundle
import androidx.lifecycle.ViewModelStore
import androidx.savedstate.SavedStateRegistryOwner
import org.koin.core.qualifier.Qualifier
import org.koin.core.parameter.ParametersHolder as BaseArgResolver
import kotlin.reflect.KClass

class ViewModelParams<T: Any>(
    val viewModelClass: KClass<T>?,
    val params : Qualifier?,
    val factory: (() -> BaseArgResolver)?,
    val arguments: Bundle?,
    val viewModelStore : ViewModelStore,
    val savedStateOwner: SavedStateRegistryOwner?
)
