/*
 * Handles app-activation and paywall events from the editor. An ActivateAppCeEvent for the
 * template manager opens the fragment's template gallery. One for CE has its payload turned into a
 * message by the event parser, and that message goes to the command dispatcher. A
 * PelteLioBlockPaywallEvent opens the paywall with the event's code.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.binding.CeApp
import com.evernote.android.ce.event.ActivateAppCeEvent
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.PelteLioBlockPaywallEvent
import com.obnevio.peltelio.note.PelteLioFragment

/**
 * kind 0 handles ActivateAppCeEvent and any other value handles PelteLioBlockPaywallEvent, so
 * accepts and handle must branch on the same values.
 */
class AppEventHandler(val kind: Int) : CeEventHandler {

    override fun accepts(ceEvent: CeEvent): Boolean {
        return when (kind) {
            0 -> ceEvent is ActivateAppCeEvent
            else -> ceEvent is PelteLioBlockPaywallEvent
        }
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        when (kind) {
            0 -> if (ceEvent is ActivateAppCeEvent) {
                // Any app value other than TEMPLATE_MANAGER and CE falls through both checks and
                // does nothing.
                if (ceEvent.app == CeApp.TEMPLATE_MANAGER) {
                    context.fragment?.openTemplateGallery()
                } else if (ceEvent.app == CeApp.CE) {
                    // A null payload, a missing parser or a null parsed message each leave message
                    // null, so the dispatcher is never called.
                    val message = ceEvent.payload?.let {
                        context.eventParser?.toMessage(it)
                    }
                    message?.let {
                        context.commandDispatcher?.activateApp(it)
                    }
                }
                Unit
            }
            else -> {
                if (ceEvent is PelteLioBlockPaywallEvent) {
                    // The paywall opens only from a PelteLioFragment; other fragments ignore the
                    // event.
                    context.fragment?.takeIf { it is PelteLioFragment }?.let {
                        (it as PelteLioFragment).openPaywall(ceEvent.code)
                    }
                }
                Unit
            }
        }
    }
}
