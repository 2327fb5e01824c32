/*
 * Fills chat views on the AI talk screen and handles their clicks. The instance methods bind an
 * answer item's note chooser, reasoning, summary and markers to an AnswerViewHolder, and turn
 * certain error codes into a tappable upgrade link. The companion functions serve the click
 * listeners: they show the note list fragment, open a created note and handle the regenerate,
 * copy, insert and report buttons. The created-note and button paths also record tracking events.
 */
package com.obnevio.ai.talk.ui

import android.content.ClipData
import android.graphics.Color
import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.lifecycle.LifecycleCoroutineScope
import app.util5.getClipboardManager
import com.evernote.android.ce.formdialogrequest.AppInitHelper
import com.obnevio.R
import com.obnevio.ai.talk.TalkAIActivity
import com.obnevio.ai.talk.fragment.TalkAiNoteListFragment
import com.obnevio.ai.talk.model.TalkAIChatItem
import com.obnevio.ai.talk.service.TalkAiNoteServiceImpl
import com.obnevio.ai.talk.session.CmdEvent
import com.obnevio.ai.talk.session.Event
import com.obnevio.ai.talk.session.ExceptionEvent
import com.obnevio.ai.talk.session.ObjectCreatedEvent
import com.obnevio.ai.talk.session.ObjectEvent
import com.obnevio.ai.talk.util.markdownToHtml
import com.obnevio.paywall.dialog.AiPayWallHelper
import com.obnevio.peltelio.voice.showAiTimesPaywall
import logging3.Timber as DebugLogger
import vr.TalkAiRepository

class TalkAiViewBinder(private val activity: TalkAIActivity, private val dataSource : TalkAiRepository) {

    /**
     * A span that runs a callback when tapped and draws its range bold, in the given color and
     * without an underline.
     */
    private class CallbackClickableSpan(
        private val callback: () -> Unit,
        private val color: Int
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            callback()
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.color = color
            ds.isUnderlineText = false
            ds.isFakeBoldText = true
        }
    }

    companion object {

        /**
         * Shows the note list fragment on the binder's activity, filled with only the ObjectEvent
         * entries of the given events.
         */
        fun showNoteList(binder:TalkAiViewBinder,objectEvents: List<Event>, cmdEventCallback: (CmdEvent) -> Unit, v:View?){
            val fragment = TalkAiNoteListFragment()
            fragment.setNotes(objectEvents.filterIsInstance<ObjectEvent>())
            fragment.show(binder.activity.supportFragmentManager, "TalkAiNoteListFragment")
        }

        /**
         * Follows the same steps as showNoteList; the menu click listener calls this one.
         */
        fun showNoteListFromChat(binder:TalkAiViewBinder,objectEvents: List<Event>, cmdEventCallback: (CmdEvent) -> Unit, v:View?){
            val fragment = TalkAiNoteListFragment()
            fragment.setNotes(objectEvents.filterIsInstance<ObjectEvent>())
            fragment.show(binder.activity.supportFragmentManager, "TalkAiNoteListFragment")
        }

        /**
         * With a guid, a note the service reports as deleted sends the not-found string to
         * navigationService.x, and any other note sends the activity and guid to
         * navigationService.w. Without a guid nothing is opened, but the view_click event is still
         * tracked.
         */
        fun onCreatedNoteClick(createEvent: ObjectCreatedEvent, binder:TalkAiViewBinder, v:View){
            createEvent.guid?.let {
                if ((AppInitHelper.noteService as TalkAiNoteServiceImpl).isNoteDeleted(it)){
                    AppInitHelper.navigationService.x(binder.activity.getString(R.string.talkai_note_notfound))
                } else {
                    AppInitHelper.navigationService.w(binder.activity, it)
                }
            }
            AppInitHelper.trackerService.track("yx_ai_assistant", "result_panel", "view_click")
            DebugLogger.d { "trackEvent: result_panel, view_click" }
        }

        fun onOperateClick(callback: (chatItem: TalkAIChatItem, viewId: Int) -> Unit, chatItem: TalkAIChatItem, holder:TalkAIChatAdapter.AnswerViewHolder, binder:TalkAiViewBinder, v:View){
            // Branches on the clicked view's id. Regenerate and generate-note are handed to the
            // callback with that id, copy and report are handled here, and any other id does
            // nothing.
            when(v.id){
                R.id.iv_operate_regenerate -> {
                    callback.invoke(chatItem, R.id.iv_operate_regenerate)
                    AppInitHelper.trackerService.track("yx_ai_assistant", "result_panel", "regenerate")
                    DebugLogger.d { "trackEvent: result_panel, regenerate" }
                }
                R.id.iv_operate_copy -> {
                    val copyText = holder.summaryText
                    // The clip carries the summary as plain text and also as HTML converted from
                    // markdown, so apps that receive the paste can use either.
                    getClipboardManager(v.context).setPrimaryClip(ClipData.newHtmlText("AI content", copyText, markdownToHtml(copyText.toString())))
                    Toast.makeText(v.context, R.string.talkai_copy_success, Toast.LENGTH_SHORT).show()
                    AppInitHelper.trackerService.track("yx_ai_assistant", "result_panel", "copy")
                    DebugLogger.d { "trackEvent: result_panel, copy" }

                }
                R.id.iv_operate_generate_note -> {
                    callback.invoke(chatItem, R.id.iv_operate_generate_note)
                    AppInitHelper.trackerService.track("yx_ai_assistant", "result_panel", "insert")
                    DebugLogger.d { "trackEvent: result_panel, insert" }
                }
                R.id.iv_report ->{
                    AppInitHelper.trackerService.track("yx_ai_assistant", "result_panel", "report")
                    AppInitHelper.navigationService.v(binder.activity,chatItem.chatID)
                }
            }
        }
    }

    /**
     * Links the characters from start up to, but not including, end. Without LinkMovementMethod,
     * taps would not reach the span, and the transparent highlight keeps the tapped range from
     * being tinted.
     */
    private fun setLinkText(
        view: TextView,
        text: String,
        start: Int,
        end: Int,
        color: Int,
        callback: () -> Unit
    ) {
        val linkText = SpannableString(text)
        linkText.setSpan(CallbackClickableSpan(callback, color), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view.text = linkText
        view.movementMethod = LinkMovementMethod.getInstance()
        view.highlightColor = Color.TRANSPARENT
    }

    /**
     * Any exception thrown while binding is caught by runCatching and dropped, so the view keeps
     * whatever was set before the failure.
     */
    fun bindErrorState(event: ExceptionEvent, holder:TalkAIChatAdapter.ErrorViewHolder) {
        kotlin.runCatching {
            holder.contentView?.let {
                // Codes 1004, 1010 and 1011 become a message whose part after the full-width comma
                // links to a paywall. Any other code, including a null status, shows the event's
                // error message.
                when(event.status?.code){
                    1004 -> {
                        val text = "AI次数已使用完，点此升级"
                        // The comma sits at index 8, so start is 9 and end is 13, which links the
                        // last four characters; with no comma, start would be 0 and the whole text
                        // would be linked.
                        val start = text.indexOf('，') + 1
                        val end = text.length
                        setLinkText(it, text, start, end, Color.parseColor("#7861FF")) {
                            // navigationService has to be initialized before the paywall opens
                            AppInitHelper.navigationService
                            showAiTimesPaywall(activity.supportFragmentManager, "ai_talk_my_note", "ai_talk_my_note")
                        }
                    }
                    1010, 1011 -> {
                        val text = "文件大小/页数超限，点此升级"
                        val start = text.indexOf('，') + 1
                        val end = text.length
                        setLinkText(it, text, start, end, Color.parseColor("#7861FF")) {
                            kotlin.run {
                                // navigationService has to be initialized before the paywall opens
                                AppInitHelper.navigationService
                                activity.let {
                                    AiPayWallHelper.showAiFilePageExceedLimitPayWall(it, it.supportFragmentManager)
                                }
                            }
                        }
                    }
                    else -> {
                        it.text = event.getErrorMsg()
                    }
                }
            }
        }
    }

    fun bindAnswer(
        chatItem: TalkAIChatItem,
        holder: TalkAIChatAdapter.AnswerViewHolder,
        lifecycleScope: LifecycleCoroutineScope
    ){

        val filterIsInstance = chatItem.content.filter { it is CmdEvent && it.isGrant() }
        holder.chooseNotes?.visibility = if (filterIsInstance.isNotEmpty())View.VISIBLE else View.GONE
        // The default label is set first so that a recycled holder does not keep a previous item's
        // text when the first granted event has no text of its own.
        holder.chooseNotes?.setText(R.string.talkai_choose_notes)
        filterIsInstance.firstOrNull()?.also {
            if (!it.text.isNullOrEmpty()){
                holder.chooseNotes?.text = it.text
            }
        }

        // The text is cleared first so that, if the summary step below does not set it, the final
        // visibility check hides the view.
        holder.contentView?.text = ""

        if (chatItem.reasoning.isEmpty()) {
            holder.reasoningLayout?.visibility = View.GONE
        } else {
            holder.reasoningLayout?.apply {
                visibility = View.VISIBLE
            }
            holder.reasoningView?.apply {
                try {
                    dataSource.renderMarkdown(this, chatItem.reasoning)
                }catch (e:Throwable){
                    // 富文本渲染异常，还是展示纯文本
                    this.setText(chatItem.reasoning)
                }
            }
        }

        // The summary container is hidden only when the summary, the reasoning and the granted
        // commands are all empty; otherwise the summary is written into the content view, even
        // when it is empty.
        if (chatItem.summary.isEmpty() && chatItem.reasoning.isEmpty() && filterIsInstance.isEmpty()) {
            holder.summaryContainer?.visibility = View.GONE
        } else {
            holder.summaryContainer?.visibility = View.VISIBLE
            holder.contentView?.text = chatItem.summary
        }

        holder.deepMarker?.visibility = if (chatItem.isDeepThink()) View.VISIBLE else View.GONE
        // The with-notes marker shows only when a pre-marker exists and its isReplyBaseOnNotes is
        // true; a null pre-marker hides it.
        holder.withNoteMarker?.visibility = if (chatItem.getPreMarker()?.isReplyBaseOnNotes == true) View.VISIBLE else View.GONE

        // bannerBrace copies the with-notes marker's visibility, so this line must run after that
        // marker is set.
        holder.bannerBrace?.visibility = if (holder.withNoteMarker?.visibility == View.VISIBLE) View.VISIBLE else View.GONE

        // For example, an empty summary with non-empty reasoning keeps the container visible, but
        // the content text stays empty, so the content view is hidden.
        holder.contentView?.visibility = if (!holder.contentView?.text.isNullOrEmpty()) View.VISIBLE else View.GONE
    }
}
