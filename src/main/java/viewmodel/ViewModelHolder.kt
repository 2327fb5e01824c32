/*
 * Pairs a ViewModelStore with an optional SavedStateRegistryOwner, which defaults to null.
 */
package viewmodel

import androidx.lifecycle.ViewModelStore
import androidx.savedstate.SavedStateRegistryOwner

class ViewModelHolder(
    val viewModelStore: ViewModelStore,
    val savedStateOwner: SavedStateRegistryOwner? = null
)
