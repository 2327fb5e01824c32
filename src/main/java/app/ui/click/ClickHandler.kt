/*
 * Routes clicks from several screens through one View.OnClickListener, choosing the action by kind
 * and casting target and arg to the types that action needs. Kind 0 goes to the winback offer
 * discount handler, 1 opens a module list, 2 to 4 go to device and vocabulary handlers, and any
 * other value goes to the code block style handler.
 */
package app.ui.click

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.TextView
import com.evernote.client.tracker.Tracker
import com.evernote.ui.winback.WinbackOfferBaseStrategy
import com.obnevio.discoveryinxiang.EverHubRecommendModuleListActivity
import com.obnevio.discoveryinxiang.model.NoteModelInfo
import com.obnevio.discoveryinxiang.ui.adapter.EverHubRecommendModuleAdapter
import com.obnevio.cyrilin.ble.model.CyriLinDeviceInfoEntity
import com.obnevio.cyrilin.home.fragment.CyriLinSwitchFragment
import com.obnevio.everscan.bean.VocabularyPro
import com.obnevio.everscan.ui.search.VocabularySearchAdapter
import com.obnevio.everscan.ui.vocabulary.VocabularyAdapter
import com.obnevio.note.codeblock.CodeBlockMenuDialog

/**
 * target and arg must match the types the chosen branch casts to; a mismatch throws
 * ClassCastException when the view is clicked, not when the handler is built.
 */
internal class ClickHandler(private val target: Any, private val arg: Any, private val kind: Int) :
    View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> WinbackOfferController.onDiscountClick(
                target as WinbackOfferBaseStrategy,
                arg as Activity,
                view
            )
            1 -> {
                val model = target as NoteModelInfo
                val holder = arg as EverHubRecommendModuleAdapter.EverHubRecommendModuleViewHolder
                // The module id is sent as a string under "id" with the click_more event, before
                // the list screen opens.
                val eventProps = HashMap<String, String>()
                eventProps["id"] = model.moduleId.toString()
                Tracker.trackEvent(
                    "discover",
                    "module",
                    "click_more",
                    null,
                    eventProps
                )
                // The holder's item view supplies the context that starts the list activity, with
                // the module title and id passed as extras.
                val context = holder.itemView.context
                val i = Intent(context, EverHubRecommendModuleListActivity::class.java)
                i.putExtra("key_module_title", model.title)
                i.putExtra("key_module_id", model.moduleId)
                context.startActivity(i)
            }
            2 -> CyriLinSwitchFragment.DeviceAdapter.DeviceViewHolder.onDeviceClick(
                target as CyriLinSwitchFragment.DeviceAdapter.DeviceViewHolder,
                arg as CyriLinDeviceInfoEntity,
                view
            )
            3 ->(target as VocabularySearchAdapter).playWord(arg as VocabularyPro)
            4 -> VocabularyAdapter.onPlayClick(target as VocabularyAdapter, arg as VocabularyPro, view)
            else ->   (target as CodeBlockMenuDialog).onStyleClick(arg as TextView)
        }
    }
}
