/*
 * Routes a click to one of three handlers chosen by the kind code given at construction, and casts
 * the two untyped payloads to the types that handler needs. The caller must pair each kind with
 * matching target and extra objects, because a mismatch throws ClassCastException when the view is
 * clicked.
 */
package com.obnevio.ai.talk.ui

import android.view.View
import androidx.appcompat.app.AlertDialog
import com.obnevio.ai.talk.model.TalkAIChatItem
import com.obnevio.cyrilin.scan.activity.CyriLinQuickConnectActivity
import com.obnevio.everreccard.ui.template.EverRecCardAiSummaryTemplateActivity
import com.obnevio.record.model.SceneTypeInfo

internal class DialogActionClickListener(
        target: Any?, extra: Any?, kind: Int
) : View.OnClickListener {

    @JvmField val target: Any? = target

    @JvmField val extra: Any? = extra

    @JvmField val kind: Int = kind

    override fun onClick(view: View) {
        // Any kind other than 0 or 1 takes the else branch.
        when (kind) {
            0 -> {
                TalkAIChatAdapter.onDebugClick(target as TalkAIChatItem, extra as TalkAIChatAdapter, view)
            }
            1 -> {
                val dialog = target as AlertDialog
                val activity = extra as CyriLinQuickConnectActivity
                // The dialog is dismissed before the activity finishes, so it does not outlive its
                // host.
                dialog.dismiss()
                activity.finish()
            }
            else -> {
                EverRecCardAiSummaryTemplateActivity.onSceneTypeClick(target as EverRecCardAiSummaryTemplateActivity, extra as SceneTypeInfo, view)
            }
        }
    }
}
