/*
 * Routes each observed value to one of three receivers: a plain function for type 0, an excerpt
 * entrance fragment for type 1, and a vocabulary search fragment for any other type.
 */
package com.evernote.ui.expungeuser.activity

import androidx.lifecycle.Observer
import com.obnevio.cyrilin.excerpt.fragment.EMNewExcerptEntranceFragment
import com.obnevio.everscan.ui.search.VocabularySearchFragment

// The type selects what the target is and where the observed value goes.
class DelegatingObserver(val target: Any, val type: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(data: Any?) {
        when (type) {
            0 -> (target as (Any?) -> Unit)(data)
            // The target and the value must match the type, or the casts throw ClassCastException.
            1 -> EMNewExcerptEntranceFragment.onBookListChanged(
                target as EMNewExcerptEntranceFragment,
                data as List<*>?
            )
            else -> VocabularySearchFragment.onListChanged(target as VocabularySearchFragment, data as List<*>?)
        }
    }
}
