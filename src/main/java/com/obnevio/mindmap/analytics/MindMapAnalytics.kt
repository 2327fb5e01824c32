/*
 * Builds mind map and outline analytics events and sends each one through Tracker.trackEvent. Each
 * entry point creates a MindMapAnalyticsEvent and takes its category from the editor mode or the
 * backlink flag. It then fills in the label and parameters, such as the note guid and the current
 * account's user id. The link helpers go through trackEditorMode, which delegates to trackAction.
 * The fragment-based methods let an optional block adjust the event just before it is sent.
 */
package com.obnevio.mindmap.analytics

import analytics.AnalyticsDimension.EVENT_TYPE
import analytics.AnalyticsDimension.MIND_PAGE
import analytics.AnalyticsDimension.NOTE_ID
import analytics.AnalyticsDimension.USER_ID
import com.evernote.util.AccountUtils
import com.evernote.Evernote
import com.evernote.client.tracker.Tracker
import com.obnevio.mindmap.MindMapFragment
import com.obnevio.mindmap.MindMapMode
import com.obnevio.peltelio.outline.ui.MindMapBlockEditorFragment
import logging3.Timber as Logger

object MindMapAnalytics {

    /**
     * The action name depends on the link kind: isInnerLink true gives "click_select_note_link",
     * and false gives "click_select_external_link".
     */
    fun trackSelectLink(canInsertBacklink: Boolean, isInnerLink: Boolean, noteId: String) {
        trackEditorMode(
            canInsertBacklink,
            if (isInnerLink) "click_select_note_link" else "click_select_external_link",
            noteId
        )
    }

    /**
     * Same routing as trackSelectLink, using the quick look action names.
     */
    fun trackQuickLookLink(canInsertBacklink: Boolean, isInnerLink: Boolean, noteId: String) {
        trackEditorMode(
            canInsertBacklink,
            if (isInnerLink) "click_quick_look_note_link" else "click_quick_look_external_link",
            noteId
        )
    }

    /**
     * When canInsertBacklink is true, the category is "mindmap_editor" and the label is
     * "mode_mindmap". Otherwise both are "mode_outline". Each branch also builds a log line, which
     * is written only outside offline mode and only when level 4 is loggable.
     */
    private fun trackEditorMode(canInsertBacklink: Boolean, action: String, noteId: String) {
        if (canInsertBacklink) {
            trackAction(action) {
                it.category = "mindmap_editor"
                it.label = "mode_mindmap"
                it.addParam(USER_ID to AccountUtils.accountManager().account.accountInfo.userId.toString())
                it.addParam(NOTE_ID to noteId)
            }
            val msg = "mindMapEditorAnalytics action:$action  _label:mode_mindmap  noteId:$noteId"
            // Debug log at INFO level, skipped in public builds
            if (!Evernote.isOfflineMode()) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4, null, null,
                        StringBuilder("yx_bluetooth")
                            .append("mind map log :").append(msg)
                        .toString()
                    )
                }
            }
        } else {
            trackAction(action) {
                it.category = "mode_outline"
                it.label = "mode_outline"
                it.addParam(USER_ID to AccountUtils.accountManager().account.accountInfo.userId.toString())
                it.addParam(NOTE_ID to noteId)
            }
            val msg = "outLineEditorAnalytics action:$action  _label:mode_outline  noteId:$noteId"
            if (!Evernote.isOfflineMode()) {
                if (Logger.isLoggable(4, null)) {
                    Logger.log(
                        4, null, null,
                        StringBuilder("yx_bluetooth")
                            .append("mind map log :").append(msg)
                        .toString()
                    )
                }
            }
        }
    }

    /**
     * The category starts as "mindmap_editor" and switches to "mindmap_outline" when the
     * fragment's mode is OUTLINE. The same category is copied into MIND_PAGE, and EVENT_TYPE is
     * fixed to "click". The block runs after USER_ID is added, so it can replace any parameter
     * before sending.
     */
    fun trackFragmentEvent(
        fragment: MindMapFragment,
        action: String,
        label: String,
        block: ((MindMapAnalyticsEvent) -> Unit)? = null
    ) {
        val event = MindMapAnalyticsEvent()
        event.category = "mindmap_editor"
        if (fragment.viewModel.modeLiveData.value == MindMapMode.OUTLINE) {
            event.category = "mindmap_outline"
        }
        event.label = label
        event.params = HashMap()
        // Requires the fragment to have a note guid; the !! throws if it is null.
        event.params!![NOTE_ID] = fragment.getNoteGuid()!!
        event.params!![MIND_PAGE] = event.category
        event.params!![EVENT_TYPE] = "click"
        event.addParam(USER_ID to AccountUtils.accountManager().account.accountInfo.userId.toString())
        block?.invoke(event)
        Tracker.trackEvent(event.category, action, event.label, event.params, null)
    }

    /**
     * Same steps as trackFragmentEvent for the block editor, except that it reads the mode from
     * viewModel.mode instead of modeLiveData.
     */
    fun trackBlockEditorEvent(
        fragment: MindMapBlockEditorFragment,
        action: String,
        label: String,
        block: ((MindMapAnalyticsEvent) -> Unit)? = null
    ) {
        val event = MindMapAnalyticsEvent()
        event.category = "mindmap_editor"
        if (fragment.viewModel.mode.value == MindMapMode.OUTLINE) {
            event.category = "mindmap_outline"
        }
        event.label = label
        event.params = HashMap()
        event.params!![NOTE_ID] = fragment.getNoteGuid()
        event.params!![MIND_PAGE] = event.category
        event.params!![EVENT_TYPE] = "click"
        event.addParam(USER_ID to AccountUtils.accountManager().account.accountInfo.userId.toString())
        block?.invoke(event)
        Tracker.trackEvent(event.category, action, event.label, event.params, null)
    }

    /**
     * Unlike trackFragmentEvent, this method takes its label from the mode and adds neither
     * MIND_PAGE nor EVENT_TYPE.
     */
    fun trackEvent(
        fragment: MindMapFragment,
        action: String,
        block: ((MindMapAnalyticsEvent) -> Unit)? = null
    ) {
        val event = MindMapAnalyticsEvent()
        event.category = "mindmap_editor"
        if (fragment.viewModel.modeLiveData.value == MindMapMode.OUTLINE) {
            event.category = "mindmap_outline"
        }
        // A mode whose value is "abc" gives the label "mode_abc". If the mode or its value is
        // null, the label stays the empty default.
        fragment.viewModel.modeLiveData.value?.value?.let { event.label = "mode_$it" }
        event.params = HashMap()
        event.params!![NOTE_ID] = fragment.getNoteGuid()!!
        event.addParam(USER_ID to AccountUtils.accountManager().account.accountInfo.userId.toString())
        block?.invoke(event)
        Tracker.trackEvent(event.category, action, event.label, event.params, null)
    }

    /**
     * The block runs first and sets the category, label and params. USER_ID is added afterwards,
     * so it overwrites any USER_ID the block set. If the block set no params, addParam creates the
     * map.
     */
    fun trackAction(action: String, block: (MindMapAnalyticsEvent) -> Unit) {
        val event = MindMapAnalyticsEvent()
        block.invoke(event)
        event.addParam(USER_ID to AccountUtils.accountManager().account.accountInfo.userId.toString())
        Tracker.trackEvent(event.category, action, event.label, event.params, null)
    }
}
