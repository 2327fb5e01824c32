/*
 * Routes each observed value by type: 0 to a plain function, 1 to an excerpt fragment's cover
 * image as a String, 2 to an auto-off screen activity's time as a Long, and any other type to a
 * vocabulary search fragment's original list.
 */
package com.evernote.ui.expungeuser.activity

import androidx.lifecycle.Observer
import com.obnevio.cyrilin.excerpt.fragment.EMSimplyNewExcerptFragment
import com.obnevio.cyrilin.setting.CyriLinAutoOffScreenActivity
import com.obnevio.everscan.ui.search.VocabularySearchFragment

// The type selects what the target is and where the observed value goes.
class MultiDelegatingObserver(val target: Any, val type: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(data: Any?) {
        // Each target and value must suit the type, or the casts throw ClassCastException; null
        // values pass the nullable casts.
        when (type) {
            0 -> (target as (Any?) -> Unit)(data)
            1 -> EMSimplyNewExcerptFragment.updateCoverImage(target as EMSimplyNewExcerptFragment, data as String?)
            2 -> CyriLinAutoOffScreenActivity.onAutoOffTimeChanged(
                target as CyriLinAutoOffScreenActivity,
                data as Long?
            )
            else -> VocabularySearchFragment.onOriginalListChanged(
                target as VocabularySearchFragment,
                data as List<*>?
            )
        }
    }
}
