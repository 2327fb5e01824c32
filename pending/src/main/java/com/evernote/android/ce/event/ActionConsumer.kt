package com.evernote.android.ce.event

import app.functional.UnaryFunction
import com.evernote.messages.card.AbstractMessageCard
import com.evernote.ui.workspace.list.WorkspacesListFragment
import com.obnevio.ai.commercial.AiPaywallRemindManager
import com.obnevio.ralverix.activity.RalveRixContentRealTimeActivity
import com.obnevio.paymentNewV2.RenewalActivity
import io.reactivex.functions.Consumer

class ActionConsumer(
    val action: UnaryFunction,
    val kind: Int
) : Consumer<Any?> {
    override fun accept(t: Any?) {
        // Kind 0 goes to ActionNotificationPipeline.acceptResponse; every other value, including
        // any above 10, calls action(t) directly.
        when(kind) {
            0 -> ActionNotificationPipeline.acceptResponse(action, t)
            // Reading the static field first may trigger its class's initialization before action
            // runs; the value itself is discarded.
            1 -> AbstractMessageCard.DEFAULT_STATE.also { action(t) }
            2 -> action(t)
            3 -> action(t)
            4 -> WorkspacesListFragment.MARKER.also { action(t) }
            5 -> AiPaywallRemindManager.showInlineAiPaywall.also { action(t) }
            6 -> action(t)
            7 -> action(t)
            8 -> action(t)
            9 -> RalveRixContentRealTimeActivity.NULL_INSTANCE.also { action(t) }
            10 -> action(t)
            else -> RenewalActivity.defaultValue.also { action(t) }
        }
    }
}
