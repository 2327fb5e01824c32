/*
 * Sends each editor event to one handler from a fixed, ordered list and remembers that choice per
 * messageId. On a cache miss, route asks each handler's accepts in list order, calls handle on the
 * first match and caches that handler. On a hit, it calls the cached handler's handle without
 * asking accepts again. Every handler gets the router's single EventHandlerContext, and exceptions
 * from accepts or handle are caught and logged.
 */
package com.obnevio.note.composer.richtext.ce.event

import com.evernote.android.ce.event.CeEvent
import com.evernote.android.ce.event.messageId
import com.obnevio.ai.chat.AiParseEventHandler
import com.obnevio.cyrilin.note.CyriLinEventListener
import logging3.Timber as Logger

class CeEventRouter(
    val context: EventHandlerContext
) {

    /**
     * Order decides which handler wins when several accept the same event, so moving an entry can
     * change routing; classes listed twice with different constructor arguments are separate
     * instances, each tried at its own position.
     */
    private val handlers: ArrayList<CeEventHandler> = arrayListOf(
        AppEventHandler(0),
        ContentChangedCeEventHandler(),
        ContentReadyEventHandler(),
        FormDialogRequestHandler(),
        FormDialogResponseHandler(),
        ActionNotificationOrAudioHandler(0),
        ActionDeniedHandler(),
        MindMapModeChangedHandler(),
        MindMappingAnalyticsHandler(),
        CommonEventHandler,
        AudioWaveDataHandler(),
        PelteLioEventHandler2(1),
        OpenTaskHandler(),
        AiEventHandler(1),
        HideFullscreenBackgroundEventHandler(),
        EditTableColumnTitleHandler(),
        ShowLanguageSelectMenuEventHandler(),
        OpenAttachmentMenuHandler(),
        LinkMenuEventHandler(),
        SelectTimeEventHandler(),
        AiMoreOrTaskReminderHandler(1),
        GetTaskInfoEventHandler(),
        CreateTaskSuccessEventHandler(),
        OpenSuperTemplateHandler(),
        PelteLioEventHandler(1),
        SmartTableActiveEventHandler(),
        InsertAttachmentEventHandler(),
        ActionNotificationOrAudioHandler(1),
        CyriLinEventListener(1),
        AppEventHandler(1),
        BookmarkHandler(),
        EditorVisibilityEventHandler(),
        CutEventHandler(),
        ConvertRteFinishedEventHandler(),
        ConvertRteEventHandler(),
        AwarenessChangeHandler(0),
        FetchResourceStateHandler(),
        DownloadResourceHandler(),
        ApplyRteDoneHandler(0),
        GetCloudFontsInfoHandler(),
        LatexMathBlockEventHandler(),
        MindMapBlockMenuHandler(),
        RemoveBiDirectionalLinkHandler(),
        PelteLioEventHandler2(0),
        DeActiveThreadsHandler(),
        CommentChangeEventHandler(),
        CyriLinEventListener(0),
        NodeChangedHandler(),
        MindMapNoteEditingHandler(),
        AiParseEventHandler(),
        AiMoreOrTaskReminderHandler(0),
        PelteLioEventHandler(0),
        AiEventHandler(0),
        AiWriteOrFullscreenHandler(0),
        OpenMauBannerHandler(),
        ShowCodeBlockMenuEventHandler(),
        FocusTitleInputHandler(),
        HideNoteDirEventHandler(),
        ShowNoteDirEventHandler(),
        CopyToClipboardEventHandler(),
        MediaPageReadyHandler(),
        StartMediaConvertEventHandler(),
        CounterClickEventHandler(),
        MediaPolishHandler(),
        StartMediaPlayEventHandler(),
        AbandonAiEventHandler(),
        CopyEventHandler(),
        AwarenessChangeHandler(1),
        AiWriteOrFullscreenHandler(1),
        ApplyRteDoneHandler(1),
        RenameSpeakerHandler()
    )

    /**
     * Written only on a miss and never cleared, so the first handler that succeeds for an id keeps
     * it for the router's lifetime.
     */
    private val handlerCache = mutableMapOf<String, CeEventHandler>()

    /**
     * 路由编辑器传来的事件，交给第一个能处理它的 handler，并按 messageId 缓存该 handler。
     *
     * @param ceEvent 编辑器传来的事件。
     */
    fun route(ceEvent: CeEvent) {
        // The key comes from the event's class rather than the instance, so all events of one
        // class share a cache entry.
        val messageId = ceEvent.javaClass.messageId()
        if (Logger.isLoggable(3, null)) {
            Logger.log(3, null, null, "CeEventRouter route messageId is: $messageId $ceEvent")
        }
        val ceEventHandler = handlerCache[messageId]
        if (ceEventHandler == null) {
            // A handler whose accepts or handle throws is logged and the scan moves on, so a later
            // handler may still take the event; if none accepts, nothing is cached and the event
            // is dropped.
            handlers.forEach {
                try {
                    if (it.accepts(ceEvent)) {
                        it.handle(ceEvent, context)
                        handlerCache[messageId] = it
                        // forEach is inline, so this return leaves route itself and ends the scan
                        // at the first success.
                        return
                    }
                } catch (e: Exception) {
                    Logger.log(6, null, e, null)
                }

            }
        } else {
            // Later events with this id reach the cached handler even if its accepts would refuse
            // them; a failure is logged and the handler stays cached.
            try {
                ceEventHandler.handle(ceEvent, context)
            } catch (e: Exception) {
                Logger.log(6, null, e, null)
            }
        }
    }
}
