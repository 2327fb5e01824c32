/*
 * Finishes editor setup on either a setup-done or a content-loaded event. It first asks the
 * session whether template creation is enabled, then runs preparation that depends on the fragment
 * type. It then tells the composer setup is done and marks the page ready; each step is skipped
 * when its part of the context is null.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.util.Log
import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.ContentLoadedCeEvent
import com.evernote.android.ce.event.SetupDoneCeEvent
import com.evernote.note.composer.richtext.RichTextComposerCe
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.peltelio.note.PelteLioFragment
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import logging3.Timber as AppLogger

class ContentReadyEventHandler : CeEventHandler {
    override fun accepts(ceEvent: CeEvent): Boolean {
        return ceEvent is SetupDoneCeEvent || ceEvent is ContentLoadedCeEvent
    }

    override fun handle(ceEvent: CeEvent, context: EventHandlerContext) {
        // The answer goes to EnabledStateConsumer, which stores it in the context and rebuilds the
        // toolbar only when the value changes.
        context.ceSession?.run {
            queryCommandEnabled(
                CeJavascriptCommand.CommandBuilder(CeJavascriptCommand.CeCommand.CREATE_TEMPLATE), true, EnabledStateConsumer(context)
            )
        }
        if (ceEvent is ContentLoadedCeEvent) {
            if (AppLogger.isLoggable(Log.DEBUG, null)) {
                AppLogger.log(Log.DEBUG, null, null, "[SCAN_PEN] - ContentReadyEventHandler --- ContentLoadedCeEvent")
            }
            // Debug mode is switched off only on content loaded, never on setup done.
            context.ceSession?.run { debugMode = false }
        }
        context.fragment?.run {
            when (this) {
                is PelteLioFragment -> {
                    // A PelteLioFragment is prepared only on setup done, so a content-loaded event
                    // skips this step for it.
                    if (ceEvent is SetupDoneCeEvent) {
                        prepareEditor()
                        handleCeSetUpDone()
                    }
                }
                is MindMapFragment -> {
                    onPrepareSuspend()
                }
                is MindMapBlockEditorFragment -> {
                    recordEditStart()
                }
                else -> {
                }
            }
        }
        context.pipelineHelper?.run {
            (this as RichTextComposerCe).setupDone()
        }
        // The page is marked ready last, after the composer's setupDone call.
        context.fragment?.run {
            setPageReady(true)
        }
    }
}
