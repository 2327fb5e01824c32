/*
 * LiveData observer that sends each value to a screen chosen by kind, casting target and value to
 * that kind's types. Most kinds call one handler. Kind 5 only logs. Kind 6 drives the graph page.
 * Unlisted kinds call EventDetailActivity's static onErrorCodeChanged.
 */
package com.evernote.ui.long_image.watermark

import androidx.lifecycle.Observer
import com.obnevio.ai.preview.fragment.BindMobileAIPreviewGuideFragment
import com.obnevio.bindmobile.fragment.BindMobileFragment
import com.obnevio.ralverix.notebook.RalveRixNotebookSelectorFragment
import com.obnevio.calrazo.ui.CalraZoCoreActivity
import com.obnevio.library.SuggestLibraryFragment
import com.obnevio.jalnolix.command.bean.GraphCommandFullData
import com.obnevio.jalnolix.ui.GraphNodeFragment
import com.obnevio.jalnolix.web.GraphJavaScriptCommand
import com.obnevio.ssologin.YxSsoLoginActivity
import com.obnevio.ssologin.YxSsoViewModel
import com.obnevio.material.vip.common.bean.GroupInfo
import com.obnevio.peltelio.views.CloudFontBottomDialog
import com.obnevio.task.calendar.EventDetailActivity
import com.obnevio.task.calendar.common.CommonCode

/**
 * Observer shared by several screens; [kind] selects how the observed value is handled.
 */
class ResultObserver<T>(
    @JvmField val target: Any,
    @JvmField val kind: Int,
) : Observer<T> {

    override fun onChanged(t: T) {
        when (kind) {
            // The list's element type is erased at runtime, so a wrong list passes this cast and
            // fails only when an element is used.
            0 -> (target as WatermarkSelectorFragment).appendItems(t as List<WatermarkItem>)
            1 -> (target as BindMobileAIPreviewGuideFragment).onSmsStatusChanged(t as Boolean)
            2 -> (target as BindMobileFragment).onSmsSentStatusChanged(t as Boolean)
            3 -> (target as RalveRixNotebookSelectorFragment).onPenNameChanged(t as String)
            4 -> (target as CalraZoCoreActivity).handleConnectionEvent(t as Int)
            5 -> {
                val fragment = target as SuggestLibraryFragment
                val error = t as Throwable?
                SuggestLibraryFragment::class
                // The message is built only if priority 4 is loggable; a null error prints as
                // "null" in the template.
                if (logging3.Timber.isLoggable(4, null)) {
                    logging3.Timber.log(4, null, null, "$fragment $error")
                }
            }
            6 -> {
                val fragment = target as GraphNodeFragment
                t as GraphCommandFullData?
                GraphNodeFragment::class
                // A null value sends nothing and logs at priority 5; both firstRender branches
                // send SETUP_KNOWLEDGE_GRAPH with t.src, so the outcome is the same either way.
                if (t == null) {
                    if (logging3.Timber.isLoggable(5, null)) {
                        logging3.Timber.log(5, null, null, "GraphNodeFragment_graph data is empty!")
                    }
                } else if (t.firstRender) {
                    fragment.sendCommand(GraphJavaScriptCommand.Command.SETUP_KNOWLEDGE_GRAPH, t.src)
                } else {
                    fragment.sendCommand(GraphJavaScriptCommand.Command.SETUP_KNOWLEDGE_GRAPH, t.src)
                }
            }
            7 -> (target as YxSsoLoginActivity).handleAuthResult(t as YxSsoViewModel.HttpResult)
            8 -> (target as CloudFontBottomDialog).populateTabs(t as ArrayList<GroupInfo>)
            else -> EventDetailActivity.onErrorCodeChanged(target as EventDetailActivity, t as CommonCode)
        }
    }
}
