/*
 * A single LiveData observer routes each emitted value to one of several screens, picked by kind.
 * The target is cast to that screen's type and the value to the payload it expects. Most kinds
 * hand off to a static handler on the target's class, while kinds 0 and 3 and the fallback act
 * directly. The two tag-list branches share one rule: a null or empty list hides the tags
 * RecyclerView, and anything else shows it and passes the list to the fragment's tag adapter.
 */
package com.evernote.ui.long_image.watermark

import android.os.Bundle
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import com.obnevio.ai.preview.activity.StartAiPreviewActivity
import com.obnevio.discoveryinxiang.EverHubRecommendModuleListActivity
import com.obnevio.discoveryinxiang.viewmodel.ListAction
import com.obnevio.everheadset.ui.fragment.SoldeLioTranslateListFragment
import com.obnevio.ralverix.activity.RalveRixCoverDetailActivity
import com.obnevio.ralverix.viewmodel.CreateNoteBookResponse
import com.obnevio.calrazo.ui.detail.CalraZoDeviceDetailFragment
import com.obnevio.everscan.ui.translate.CalraZoProTranslateListFragment

class ObserverDispatcher(val target: Any, val kind: Int): Observer<Any?> {
    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Any?) {
        when (kind) {
            // Publishes the emitted watermark text as a fragment result under request key "0" and
            // then pops the back stack. A result listener registered for that key on the parent
            // fragment manager receives the text as the editor closes.
            0 -> {
                val fragment = target as EditorWatermarkFragment
                val bundle = Bundle()
                bundle.putString("bundle_key_watermark_text", value as String?)
                fragment.parentFragmentManager.setFragmentResult("0", bundle)
                fragment.parentFragmentManager.popBackStack()
            }
            1 -> StartAiPreviewActivity.onStateChanged(target as StartAiPreviewActivity, value as Int?)
            2 -> EverHubRecommendModuleListActivity.onListAction(
                target as EverHubRecommendModuleListActivity,
                value as ListAction?
            )
            3 -> {
                val fragment = target as SoldeLioTranslateListFragment
                val list = value as List<Nothing>?
                if (list.isNullOrEmpty()) {
                    (fragment.requireView().findViewById<View>(R.id.tags) as RecyclerView).visibility = View.GONE
                } else {
                    (fragment.requireView().findViewById<View>(R.id.tags) as RecyclerView).visibility = View.VISIBLE
                    fragment.tagsAdapter.setTags(list)
                }
            }
            // Null responses are skipped, so the notebook result handler only ever receives a
            // non-null response.
            4 -> (value as CreateNoteBookResponse?)?.let {
                RalveRixCoverDetailActivity.onCreateNotebookResult(target as RalveRixCoverDetailActivity, it)
            }
            5 -> CalraZoDeviceDetailFragment.onDeviceStateChanged(target as CalraZoDeviceDetailFragment, value as Int?)
            else -> {
                val fragment = target as CalraZoProTranslateListFragment
                val list = value as List<Nothing>?
                if (list.isNullOrEmpty()) {
                    (fragment.requireView().findViewById<View>(R.id.tags) as RecyclerView).visibility = View.GONE
                } else {
                    (fragment.requireView().findViewById<View>(R.id.tags) as RecyclerView).visibility = View.VISIBLE
                    // Unlike the adapter in branch 3, tagsAdapter here is nullable and is asserted
                    // with !!.
                    fragment.tagsAdapter!!.setTags(list)
                }
            }
        }
    }
}
