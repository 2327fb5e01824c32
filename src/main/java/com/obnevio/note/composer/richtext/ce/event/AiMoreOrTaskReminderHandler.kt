/*
 * Handles either AI "more" button clicks (mode 0) or task name dialog requests (any other mode),
 * acting only when the fragment is a PelteLioFragment. The AI branch looks up the placeholder
 * "more" menu items and shows them on the UI thread, logging any failure. The task branch runs up
 * to three paywall checks in a fixed order. They share one BooleanRef flag, and each later check
 * runs only while that flag is still false. If no check sets it, the click is tracked and the task
 * name dialog opens on the UI thread.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.AIMoreButtonClick
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ShowEditTaskNameDialogEvent
import com.evernote.android.ce.javascript.initializers.AiAssistantMenuType
import com.evernote.client.tracker.Tracker
import com.evernote.task.paywall.PayWallChecker
import com.evernote.task.thirdparty.PaywallHitFlagOnNote
import com.evernote.task.thirdparty.PaywallHitFlagOnRegister
import com.evernote.task.thirdparty.PaywallHitFlagOnShow
import com.obnevio.peltelio.ai.utils.AiAssistantMenuUtil
import com.obnevio.peltelio.note.AiPlaceholderClickRunnable
import com.obnevio.peltelio.note.LinkDialogRunnable
import com.obnevio.peltelio.note.PelteLioFragment
import kotlin.jvm.internal.Ref

class AiMoreOrTaskReminderHandler(private val mode: Int) : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean = when (mode) {
        0 -> ceEvent is AIMoreButtonClick
        else -> ceEvent is ShowEditTaskNameDialogEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        when (mode) {
            0 -> { // AIMoreOrMenu
                // Events arriving with a fragment other than PelteLioFragment are ignored.
                if (ceEvent is AIMoreButtonClick && context.fragment is PelteLioFragment) {
                    val fragment = context.fragment as PelteLioFragment
                    // When the fragment has no activity the click is ignored.
                    fragment.activity?.let { activity ->
                        kotlin.runCatching {
                            val menu = AiAssistantMenuUtil.getMenuItems(AiAssistantMenuType.AI_PLACEHOLDER_MORE_MENU.type)
                            activity.runOnUiThread(
                                AiPlaceholderClickRunnable(
                                    fragment,
                                    menu
                                )
                            )
                        }.onFailure {
                            if (logging3.Timber.isLoggable(6, null)) {
                                logging3.Timber.log(6, null, it, "handle more ai scenario error!")
                            }
                        }
                    }
                }
            }

            else -> { // TaskReminder
                if (ceEvent is ShowEditTaskNameDialogEvent && context.fragment is PelteLioFragment) {
                    val fragment = context.fragment as PelteLioFragment
                    val ctx = context.context
                    val activity = fragment.mActivity
                    val account = fragment.account
                    if (logging3.Timber.isLoggable(3, null)) {
                        logging3.Timber.log(3, null, null, "paywallCheckerForReminderTask,activity=$activity,account=$account")
                    }
                    // The same BooleanRef goes into each flag wrapper and is read after each
                    // check, so a check that sets it skips the remaining checks and the dialog.
                    val hitTaskPaywall = Ref.BooleanRef()
                    // With no context no check runs, the flag stays false and the dialog still
                    // opens.
                    ctx?.let { c ->
                        PayWallChecker.getInstance()
                            .checkIfTaskNoteHitPayWall(c, activity, PaywallHitFlagOnShow(hitTaskPaywall))
                        // Order is note check, then reminder check, then new-task check; e.g. if
                        // the note check sets the flag, neither later check runs.
                        if (!hitTaskPaywall.element) {
                            PayWallChecker.getInstance()
                                .checkIfTaskReminderHitPayWall(c, activity, PaywallHitFlagOnRegister(hitTaskPaywall))
                        }
                        if (!hitTaskPaywall.element) {
                            PayWallChecker.getInstance()
                                .checkNewTaskHitPayWall(c, "default", PaywallHitFlagOnNote(hitTaskPaywall))
                        }
                    }
                    // Only reached with the flag still false, meaning no check reported a paywall
                    // hit.
                    if (!hitTaskPaywall.element) {
                        val event = ceEvent as ShowEditTaskNameDialogEvent
                        val guid = event.guid
                        val taskName = event.taskName
                        Tracker.trackEvent(
                            "peltelio",
                            "note_editor_block",
                            "date_click_task",
                            fragment.createActionMap()
                        )
                        // requireActivity throws IllegalStateException when the fragment has no
                        // activity, whereas the AI branch skips that case.
                        fragment.requireActivity()
                            .runOnUiThread(LinkDialogRunnable(fragment, guid, taskName))
                    }
                }
            }
        }
    }
}
