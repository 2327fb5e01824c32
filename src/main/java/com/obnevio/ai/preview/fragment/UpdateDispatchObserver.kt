/*
 * Dispatches LiveData values to fragment handlers by type; here target is typed as Fragment
 * instead of Any. Type 2 logs the relation payload and passes it to the graph fragment's
 * sendCommand with GraphJavaScriptCommand's UPDATE_KNOWLEDGE_GRAPHE_DGES command. Unmatched types
 * pass the list to the cloud font fragment.
 */
package com.obnevio.ai.preview.fragment

import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.jalnolix.ui.GraphNodeFragment
import com.obnevio.jalnolix.web.GraphJavaScriptCommand
import com.obnevio.peltelio.views.CloudFontClassifyFragment
import logging3.Timber as AppLogger

class UpdateDispatchObserver(val target: Fragment, val type: Int) :
    Observer<Any?> {
    override fun onChanged(data: Any?) {
        when (type) {
            0 -> BindMobileAIPreviewGuideFragment.onApplyRegistrationChanged(
                target as BindMobileAIPreviewGuideFragment,
                data as Int?
            )
            1 -> BindMobileFragment.onBindResultChanged(target as BindMobileFragment, data as Boolean?)
            2 -> {
                val fragment = target as GraphNodeFragment
                val relation = data as String?
                if (AppLogger.isLoggable(3, null)) {
                    val message = "update relation action! data:$relation"
                    AppLogger.log(3, null, null, "GraphNodeFragment_$message")
                }
                fragment.sendCommand(GraphJavaScriptCommand.Command.UPDATE_KNOWLEDGE_GRAPHE_DGES, relation)
            }
            else -> CloudFontClassifyFragment.onFontListChanged(target as CloudFontClassifyFragment, data as List<*>?)
        }
    }
}
