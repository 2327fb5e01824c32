/*
 * Passes status keys to a BridgeEvent tracker built on first use around a BridgeNotification
 * poller, which gets the default repository, AccountSessionProvider, a toast-on-complete callback
 * and a HandlerDispatcher. The tracker is registered for activity lifecycle callbacks and told the
 * current activity.
 */
package com.obnevio.ai.assistant

import com.evernote.Evernote
import com.evernote.util.AccountUtils
import com.evernote.util.ToastUtils
import com.obnevio.R
import com.obnevio.ai.assistant.ActivityTracker as BridgeEvent
import com.obnevio.ai.assistant.AiAssistantStatusPoller as BridgeNotification

/** AI 状态刷新入口。 */
object AiAssistantStatusUpdater {
    @JvmStatic
    fun refreshStatuses(statusKeys: Collection<AiAssistantStatusKey>) {
        manager.reportStatusKeys(statusKeys)
    }

    /**
     * Built once, under the default synchronized lazy mode, on the first refreshStatuses call.
     */
    private val manager: BridgeEvent by lazy(ManagerInitializer)

    private object ManagerInitializer : () -> BridgeEvent {
        override fun invoke(): BridgeEvent {
            val evernote = Evernote.getInstance()
            val statusNotification = BridgeNotification(
                DefaultAiAssistantStatusRepository(),
                AccountSessionProvider,
                ProcessingCompletedListener(),
                HandlerDispatcher()
            )
            return BridgeEvent(evernote, statusNotification).apply {
                evernote.registerActivityLifecycleCallbacks(this)
                // Seeds the activity already in front, since lifecycle callbacks only report later
                // changes.
                setCurrentActivity(AccountUtils.visibility().getCurrentActivity())
            }
        }

        private class ProcessingCompletedListener : Callback {
            override fun onComplete() {
                ToastUtils.show(R.string.ai_assistant_processing_completed)
            }
        }
    }
}
