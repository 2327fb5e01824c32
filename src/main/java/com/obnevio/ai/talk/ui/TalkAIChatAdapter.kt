package com.obnevio.ai.talk.ui

import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.recyclerview.widget.RecyclerView
import app.state.ChatItemType
import app.state.GenerationState
import com.evernote.util.AccountUtils
import com.obnevio.R
import com.obnevio.ai.talk.ClickListener
import com.obnevio.ai.talk.TalkAIActivity
import com.obnevio.ai.talk.TalkDebugActivity
import com.obnevio.ai.talk.model.TalkAIChatItem
import com.obnevio.ai.talk.session.Event
import com.obnevio.ai.talk.session.ObjectCreatedEvent
import com.obnevio.ai.talk.session.ObjectEvent
import com.obnevio.ai.talk.session.PresetQuestionEvent
import vr.TalkAiRepository

/**
 * The talk screen's chat list: questions, answers (bound by TalkAiViewBinder) and failed answers.
 * operateCallback gets an answer's regenerate/generate-note clicks, eventCallback the clicks on an
 * answer's preset questions and found notes, chooseNotesCallback the "choose notes" button.
 */
class TalkAIChatAdapter(
    private val activity: TalkAIActivity,
    private val lifecycleScope: LifecycleCoroutineScope,
    private val operateCallback: (TalkAIChatItem, Int) -> Unit,
    private val eventCallback: (Event) -> Unit,
    private val chooseNotesCallback: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val items = mutableListOf<TalkAIChatItem>()
    private val binder = TalkAiViewBinder(activity, TalkAiRepository())

    class QuestionViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentView: TextView? = view.findViewById(R.id.tv_question_content)
    }

    class AnswerViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentView: TextView? = view.findViewById(R.id.tv_answer_content)
        var summaryText: CharSequence = ""
        val chooseNotes: TextView? = view.findViewById(R.id.tv_choose_notes)
        val reasoningLayout: View? = view.findViewById(R.id.ll_reasoning)
        val reasoningView: TextView? = view.findViewById(R.id.tv_reasoning)
        val summaryContainer: LinearLayout? = view.findViewById(R.id.ll_summary_container)
        val eventsLayout: LinearLayout? = view.findViewById(R.id.ll_events)
        val deepMarker: View? = view.findViewById(R.id.tv_deep_marker)
        val withNoteMarker: View? = view.findViewById(R.id.tv_with_note_marker)
        val bannerBrace: View? = view.findViewById(R.id.v_banner_brace)
        val regenerateIcon: View? = view.findViewById(R.id.iv_operate_regenerate)
        val copyIcon: View? = view.findViewById(R.id.iv_operate_copy)
        val generateNoteIcon: View? = view.findViewById(R.id.iv_operate_generate_note)
        val reportIcon: View? = view.findViewById(R.id.iv_report)
        val debugView: View? = view.findViewById(R.id.tv_debug)
    }

    class ErrorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val contentView: TextView? = view.findViewById(R.id.tv_error_content)
        val regenerateIcon: View? = view.findViewById(R.id.iv_operate_regenerate)
        val debugView: View? = view.findViewById(R.id.tv_debug)
    }

    fun updateItems(list: List<TalkAIChatItem>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    fun hasHistory(): Boolean = items.any { it.isHistory }

    override fun getItemCount(): Int = items.size

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        return when {
            item.type == ChatItemType.QUESTION -> TYPE_QUESTION
            item.getAnswerDisplayType() == GenerationState.ERROR -> TYPE_ERROR
            else -> TYPE_ANSWER
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_QUESTION -> QuestionViewHolder(inflater.inflate(R.layout.talkai_item_question, parent, false))
            TYPE_ERROR -> ErrorViewHolder(inflater.inflate(R.layout.talkai_item_error, parent, false))
            else -> AnswerViewHolder(inflater.inflate(R.layout.talkai_item_answer, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]
        val debug = AccountUtils.features().isEnabled()
        when (holder) {
            is QuestionViewHolder -> {
                holder.contentView?.text = item.summary
                holder.contentView?.setOnLongClickListener(QuestionLongClickListener(this, holder, item))
            }
            is ErrorViewHolder -> {
                item.getExceptionEvent()?.let { binder.bindErrorState(it, holder) }
                holder.regenerateIcon?.setOnClickListener(com.evernote.engine.gnome.MultiActionClickListener(this, 3))
                holder.contentView?.setOnLongClickListener(ErrorLongClickListener(this, holder, item))
                holder.debugView?.visibility = if (debug) View.VISIBLE else View.GONE
                holder.debugView?.setOnClickListener(FragmentClickListener(item, this, 0))
            }
            is AnswerViewHolder -> {
                binder.bindAnswer(item, holder, lifecycleScope)
                holder.summaryText = item.summary
                holder.chooseNotes?.setOnClickListener { chooseNotesCallback() }
                bindEvents(item, holder)
                val operate = View.OnClickListener { v ->
                    TalkAiViewBinder.onOperateClick(operateCallback, item, holder, binder, v)
                }
                holder.regenerateIcon?.visibility = if (item.isShowRegen) View.VISIBLE else View.GONE
                // Operations are offered once the answer is complete.
                val done = item.isDone() && item.getAnswerDisplayType() != GenerationState.LOADING
                listOf(holder.regenerateIcon, holder.copyIcon, holder.generateNoteIcon, holder.reportIcon).forEach {
                    it?.setOnClickListener(operate)
                    it?.isEnabled = done
                }
                holder.contentView?.setOnLongClickListener(AnswerLongClickListener(holder, this, item))
                holder.debugView?.visibility = if (debug) View.VISIBLE else View.GONE
                holder.debugView?.setOnClickListener(DialogActionClickListener(item, this, 0))
                holder.contentView?.setOnClickListener(null)
                item.content.filterIsInstance<ObjectCreatedEvent>().firstOrNull()?.let { created ->
                    holder.contentView?.setOnClickListener { v -> TalkAiViewBinder.onCreatedNoteClick(created, binder, v) }
                }
            }
        }
    }

    /** An answer's preset questions and found notes, each a row that hands its event on. */
    private fun bindEvents(item: TalkAIChatItem, holder: AnswerViewHolder) {
        val layout = holder.eventsLayout ?: return
        layout.removeAllViews()
        val events = item.content.filter { (it is PresetQuestionEvent || it is ObjectEvent) && !it.isHide }
        events.forEach { event ->
            val row = TextView(layout.context)
            row.text = event.text
            row.setPadding(0, 8, 0, 8)
            row.setTextColor(layout.context.resources.getColor(R.color.talkai_main_color))
            // Preset questions disappear once one is asked; found notes stay.
            val hideOnClick = if (event is PresetQuestionEvent) events.filterIsInstance<PresetQuestionEvent>() else emptyList()
            row.setOnClickListener(CommandEventClickListener(eventCallback, event, hideOnClick))
            layout.addView(row)
        }
    }

    private fun showPopup(anchor: View, withRegenerate: Boolean, withNote: Boolean): Pair<PopupWindow, View> {
        val view = LayoutInflater.from(anchor.context).inflate(R.layout.talkai_popup_menu, null)
        val popup = PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true)
        view.findViewById<View>(R.id.tv_popup_regenerate).visibility = if (withRegenerate) View.VISIBLE else View.GONE
        view.findViewById<View>(R.id.tv_popup_generate_note).visibility = if (withNote) View.VISIBLE else View.GONE
        popup.showAsDropDown(anchor)
        return popup to view
    }

    companion object {
        private const val TYPE_QUESTION = 0
        private const val TYPE_ANSWER = 1
        private const val TYPE_ERROR = 2

        /** Long press on a question: a popup to copy it. */
        @JvmStatic
        fun onQuestionLongClick(adapter: TalkAIChatAdapter, holder: QuestionViewHolder, item: TalkAIChatItem, view: View) {
            val (popup, menu) = adapter.showPopup(view, false, false)
            menu.findViewById<View>(R.id.tv_popup_copy).setOnClickListener(TalkAIMenuClickListener(holder, popup, 0))
        }

        /** Long press on a failed answer: a popup to ask again. */
        @JvmStatic
        fun onErrorLongClick(adapter: TalkAIChatAdapter, holder: ErrorViewHolder, item: TalkAIChatItem, view: View) {
            val (popup, menu) = adapter.showPopup(view, true, false)
            menu.findViewById<View>(R.id.tv_popup_copy).visibility = View.GONE
            menu.findViewById<View>(R.id.tv_popup_regenerate).setOnClickListener(TalkAiDispatchClickListener(popup, adapter, item, 0))
        }

        /** Long press on an answer: the popup forwards to the answer's copy/regenerate/generate-note icons. */
        @JvmStatic
        fun onAnswerLongClick(holder: AnswerViewHolder, adapter: TalkAIChatAdapter, item: TalkAIChatItem, view: View) {
            if (!item.isDone()) return
            val (popup, menu) = adapter.showPopup(view, item.isShowRegen, true)
            menu.findViewById<View>(R.id.tv_popup_copy).setOnClickListener(TalkAiPopupClickListener(popup, holder, 0))
            menu.findViewById<View>(R.id.tv_popup_regenerate).setOnClickListener(TalkAiCouponClickListener(popup, holder, 0))
            menu.findViewById<View>(R.id.tv_popup_generate_note).setOnClickListener(ClickListener(popup, holder, 1))
        }

        /** The failed answer's popup "regenerate": asks the question again. */
        @JvmStatic
        fun onPopupItemClick(popup: PopupWindow, adapter: TalkAIChatAdapter, item: TalkAIChatItem, view: View) {
            popup.dismiss()
            adapter.operateCallback(item, R.id.iv_operate_regenerate)
        }

        /** The failed answer's regenerate button: asks the last question again. */
        @JvmStatic
        fun onRegenerateClick(adapter: TalkAIChatAdapter, view: View) {
            adapter.items.lastOrNull { it.type == ChatItemType.ANSWER }?.let {
                adapter.operateCallback(it, R.id.iv_operate_regenerate)
            }
        }

        /** Opens the debug screen of the answer's session. */
        @JvmStatic
        fun onDebugClick(item: TalkAIChatItem, adapter: TalkAIChatAdapter, view: View) {
            val intent = Intent(adapter.activity, TalkDebugActivity::class.java)
            intent.putExtra("chat_id", item.getSessionId())
            adapter.activity.startActivity(intent)
        }

        /** As onDebugClick, for a row that may have no session yet (a failed answer). */
        @JvmStatic
        fun onDebugOpenIfSession(item: TalkAIChatItem, adapter: TalkAIChatAdapter, view: View) {
            if (item.getSessionId() != null) {
                onDebugClick(item, adapter, view)
            }
        }
    }
}
