/*
 * Dispatches LiveData emissions to one of several screens by type, casting each value to what the
 * chosen handler expects. Type 1 is generic: target is itself a one-argument function, so any
 * callback can be wrapped as an Observer. Type 4 shows or hides the tag list depending on whether
 * the emitted list has any items.
 */
package com.obnevio.ai.preview.fragment

import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.everhub.EverHubNotePublishActivity
import com.obnevio.cyrilin.excerpt.fragment.EMExcerptSyncFragment
import com.obnevio.cyrilin.excerpt.model.EMExcerptItemModel
import com.obnevio.everscan.ui.translate.TranslateListFragment
import com.obnevio.main.activity.MainActivity

class ListDispatchObserver(val target: Any, val type: Int) : Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(data: Any?) {
        when (type) {
            0 -> SetOccupationAIPreviewGuideFragment.onLoadingChanged(
                target as SetOccupationAIPreviewGuideFragment, data as Boolean?
            )
            // Target must be a function taking one argument; it receives the emitted value
            // unchanged, null included.
            1 -> (target as (Any?) -> Unit)(data)
            2 -> EverHubNotePublishActivity.onPreviewSwitch(
                target as EverHubNotePublishActivity, data as Boolean?
            )
            3 -> (target as EMExcerptSyncFragment).bindExcerpts(data as List<EMExcerptItemModel>?)
            4 -> {
                val fragment = target as TranslateListFragment
                // A null list and an empty list both hide the tags RecyclerView. Otherwise the
                // list is shown and passed to the adapter, which expects every element to be a
                // String.
                val tags = data as List<*>?
                if (tags.isNullOrEmpty()) {
                    (fragment.findCachedViewById(R.id.tags) as RecyclerView).visibility = View.GONE
                } else {
                    (fragment.findCachedViewById(R.id.tags) as RecyclerView).visibility = View.VISIBLE
                    fragment.tagsAdapter.setTags(tags as List<String>)
                }
            }
            else -> MainActivity.onUnreadCountChanged(target as MainActivity, data as Int?)
        }
    }


}
