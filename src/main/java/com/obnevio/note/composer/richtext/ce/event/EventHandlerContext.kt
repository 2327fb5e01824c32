/*
 * Holds the state that editor event handlers share: the note fragment, the account, the command
 * dispatcher, the parser and pipelines, the audio queue and the attachment collection. Handlers
 * receive one instance in handle and read what they need from it. Most references are nullable, so
 * handlers type-check or null-check before use. Only editor, resourceCache, ceSession, active and
 * editState can be reassigned after construction.
 */
package com.obnevio.note.composer.richtext.ce.event

import android.content.Context
import android.os.Handler
import com.evernote.android.ce.EditorMode
import com.evernote.android.ce.event.ActionNotificationPipeline
import com.evernote.android.ce.event.CeJavascriptEventParser
import com.evernote.client.Account2
import com.evernote.note.composer.AttachmentCollection
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge
import com.evernote.ui.note.CeNoteFragment
import com.evernote.ui.note.ReadinessCheck
import com.obnevio.note.composer.richtext.editor.AttachmentWaveQueue
import com.obnevio.note.composer.richtext.editor.CeCommandDispatcher

class EventHandlerContext(
        commandDispatcher: CeCommandDispatcher?,
        var editor: EditorMode,
        account: Account2,
        fragment: CeNoteFragment?,
        context: Context?,
        eventParser: CeJavascriptEventParser?,
        handler: Handler?,
        pipelineHelper: CeEventReceiver?,
        notificationPipeline: ActionNotificationPipeline?,
        var resourceCache: AttachmentCollection,
        audioDataManager: AttachmentWaveQueue,
        enabled: Boolean
) {

    /**
     * Each constructor argument is copied unchanged into a read-only property of the same name.
     */
    val commandDispatcher: CeCommandDispatcher? = commandDispatcher
    val account: Account2 = account
    /**
     * Handlers test this with is, which also rejects null.
     */
    val fragment: CeNoteFragment? = fragment
    val context: Context? = context
    val eventParser: CeJavascriptEventParser? = eventParser
    val handler: Handler? = handler
    val pipelineHelper: CeEventReceiver? = pipelineHelper
    val notificationPipeline: ActionNotificationPipeline? = notificationPipeline
    val audioDataManager: AttachmentWaveQueue = audioDataManager
    /**
     * Starts null and is only set from outside after construction, so readers must handle null.
     */
    var ceSession: CeJavascriptBridge? = null
    val enabled: Boolean = enabled
    /**
     * Always false at construction; nothing here sets it to true.
     */
    var active: Boolean = false
    /**
     * Null until assigned after construction.
     */
    var editState: ReadinessCheck? = null

}
