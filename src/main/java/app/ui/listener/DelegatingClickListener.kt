/*
 * Routes a view click to a handler on the stored target, casting it to the class its type expects.
 * Types 0 to 8 each expect a specific class, and any other value, negative included, falls to
 * TaskAIDialogFragment.
 */
package app.ui.listener

import android.view.View
import android.view.View.OnClickListener
import com.obnevio.everheadset.ui.dialog.SoldeLioConfirmDialog
import com.obnevio.everhub.bean.EverHubPublishCancelEvent
import com.obnevio.everhub.fragment.EverHubClipNoteFragment
import com.obnevio.cyrilin.excerpt.adapter.EMBookListAdapterV2
import com.obnevio.cyrilin.setting.CyriLinAutoOffScreenActivity
import com.obnevio.calrazo.ui.CalraZoPlusEntranceFragment
import com.obnevio.note.codeblock.CodeBlockMenuDialog
import com.obnevio.paywall.dialog.PayWallDialog
import com.obnevio.peltelio.ai.AiAssistantFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockBottomBar
import com.obnevio.task.ai.core.fragment.TaskAIDialogFragment
import com.obnevio.rxbus.RxBus as AppEventBus

/**
 * A target whose class does not match its type throws ClassCastException on click, not at
 * construction.
 */
public class DelegatingClickListener(private val target: Any, private val type: Int) : OnClickListener {
    public override fun onClick(view: View) {
        when (type) {
            0 ->
                { (target as SoldeLioConfirmDialog).onNegativeClick(view) }
            1 ->
                {
                    // The cancel event is posted before finish() is called on the host activity.
                    AppEventBus.getDefault().post(EverHubPublishCancelEvent())
                    (target as EverHubClipNoteFragment).requireActivity().finish()
                }
            2 ->
                { EMBookListAdapterV2.onItemClick(target as EMBookListAdapterV2, view) }
            // Types 2, 3, 4 and 7 call through the class with the target passed in; the other
            // types call methods on the target itself.
            3 ->
                { CyriLinAutoOffScreenActivity.onAutoOffOptionClicked(target as CyriLinAutoOffScreenActivity, view) }
            4 ->
                { CalraZoPlusEntranceFragment.onConnectClick(target as CalraZoPlusEntranceFragment, view) }
            5 ->
                { (target as CodeBlockMenuDialog).onShowLineClick(view) }
            6 ->
                { (target as PayWallDialog).onUnlockClick(view) }
            7 ->
                { AiAssistantFragment.onCloseClicked(target as AiAssistantFragment, view) }
            8 -> { (target as MindMapBlockBottomBar).onMenuClick(view) }
            else -> { (target as TaskAIDialogFragment).onCancelClick(view) }
        }
    }
}
