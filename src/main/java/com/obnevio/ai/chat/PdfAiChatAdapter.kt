/*
 * Shows a PDF AI chat as a RecyclerView list. Questions and in-progress analysis use the question
 * layout, and every other item uses the answer layout. A full bind colours the text by item type
 * and sets the export, report and disclaimer views. It then parses the summary with Jsoup and
 * turns anchor texts that stand on their own lines into blue clickable spans. A bind with payloads
 * only refreshes the plain text and the export and report views, and setChatData replaces the
 * whole list and redraws every row.
 */
package com.obnevio.ai.chat

import android.content.Context
import android.graphics.Color
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.evernote.Evernote
import com.obnevio.R
import com.obnevio.ai.AiFeatureGate
import com.obnevio.ai.chat.bean.AiChatItem
import app.config2.ConfigManager
import app.status2.QaStage
import ai.AiFunction
import org.jsoup.Jsoup

class PdfAiChatAdapter(private val context: Context) :
  RecyclerView.Adapter<RecyclerView.ViewHolder>() {

  /**
   * Receives the text of a tapped link; the adapter holds it in linkListener.
   */
  interface LinkClickListener {
    fun onLinkClick(text: String)
  }

  /**
   * Both layouts share this holder, so a view that a layout lacks is null, and every use goes
   * through ?. to skip it.
   */
  class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val contentText: AppCompatTextView? = view.findViewById(R.id.pdf_ai_content)
    val copyIcon: AppCompatImageView? = view.findViewById(R.id.iv_copy)
    val reportIcon: AppCompatImageView? = view.findViewById(R.id.tv_ai_report)
    val recordText: AppCompatTextView? = view.findViewById(R.id.tv_ai_record_text)
  }

  private val chatDataList = ArrayList<AiChatItem>()
  var linkListener: LinkClickListener? = null
  var clickListener: View.OnClickListener? = null
  /**
   * Colours and padding are resolved once, on first use.
   */
  private val grayColor by lazy {
    Color.parseColor("#ffa6a6a6")
  }
  private val whiteColor by lazy {
    Color.parseColor("#ffffffff")
  }
  private val darkTextColor by lazy {
    ContextCompat.getColor(context, R.color.c_282829_night_fff)
  }
  internal val blueColor by lazy {
    Color.parseColor("#ff007aff")
  }

  private val bottomPadding by lazy {
    context.resources.getDimensionPixelSize(R.dimen.d_22)
  }

  override fun getItemCount(): Int {
    return chatDataList.size
  }

  /**
   * Returns 1 for QUESTION and ANALYZING, otherwise 2; onCreateViewHolder relies on exactly these
   * two values.
   */
  override fun getItemViewType(position: Int): Int {
    val item = chatDataList[position]
    return when {
      item.type == QaStage.QUESTION || item.type == QaStage.ANALYZING -> 1
      else -> 2
    }
  }

  /**
   * Copies the entries, so later changes to the caller's list do not reach the adapter until this
   * is called again.
   */
  fun setChatData(dataList: List<AiChatItem>) {
    chatDataList.clear()
    chatDataList.addAll(dataList)
    notifyDataSetChanged()
  }

  override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
    holder as ViewHolder
    val item = chatDataList[position]
    // Set on every bind because holders are recycled; only exportable questions show the report
    // icon and disclaimer.
    holder.reportIcon?.visibility =
      if (item.type == QaStage.QUESTION && item.canExport)
        View.VISIBLE
      else
        View.GONE
    holder.recordText?.visibility =
      if (item.type == QaStage.QUESTION && item.canExport)
        View.VISIBLE
      else
        View.GONE
    when (item.type) {
      QaStage.ANALYZING -> {
        holder.contentText?.setTextColor(grayColor)
        holder.contentText?.text = item.summary
        holder.copyIcon?.visibility = View.GONE
        // Analyzing rows show the summary as plain grey text and return before any link parsing.
        holder.recordText?.visibility = View.GONE
        return
      }

      QaStage.QUESTION -> {
        holder.contentText?.setTextColor(darkTextColor)
        bindExportButton(holder, item)
        holder.reportIcon?.setOnClickListener {
          AiFeatureGate.launchAiReport(context, AiFunction.YXBJ_AI_CHATPDF, item.clientId)
        }
        // The disclaimer comes from remote config and defaults to an empty string.
        holder.recordText?.text = ConfigManager.getInstance().getValue("aigc_disclaimer_text", "")
      }

      else -> {
        holder.contentText?.setTextColor(whiteColor)
      }
    }

    try {
      // Collects the non-empty text of every anchor so lines of the rewritten text can be matched
      // against it.
      val doc = Jsoup.parseBodyFragment(item.summary)
      val links = doc.getElementsByTag("a")
      val linkTextList = ArrayList<String>()
      if (links.size > 0) {
        for (each in links) {
          val linkText = each.text()
          if (linkText.isNotEmpty()) {
            linkTextList.add(linkText)
          }
        }
      }

      var text = item.summary
      // Only the first "<a>" gets the tip string in front of it, but every tag is replaced. For
      // example, "Hi<a>Why?</a>" becomes "Hi" + tip + "\nWhy?".
      val askQuestionIndex = text.indexOf("<a>")
      if (askQuestionIndex >= 0) {
        text = StringBuilder(text).insert(askQuestionIndex, context.getString(R.string.pdf_ai_tip_question)).toString()
          .replace("<a>", "\n")
          .replace("</a>", "")
      }
      val spanBuilder = SpannableStringBuilder()
      spanBuilder.append(text)
      for ((index, textItem) in text.split("\n").withIndex()) {
        if (index > 0 && textItem.isNotEmpty() && linkTextList.indexOf(textItem) >= 0) {
          val linkIndex = text.indexOf(textItem)
          if (linkIndex >= 0) {
            spanBuilder.setSpan(
              ClickableLinkSpan(this,textItem),
              linkIndex,
              linkIndex + textItem.length,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            spanBuilder.setSpan(
              ForegroundColorSpan(ContextCompat.getColor(Evernote.getAppContext(), R.color.c_007aff)),
              linkIndex,
              linkIndex + textItem.length,
              Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
          }
        }
      }
      holder.contentText?.text = spanBuilder
      // LinkMovementMethod is what lets the clickable spans receive taps.
      holder.contentText?.movementMethod = LinkMovementMethod.getInstance()
    } catch (t: Throwable) {
      holder.contentText?.text = item.summary
      holder.contentText?.movementMethod = LinkMovementMethod.getInstance()
    }
  }

  override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
    return if (viewType == 1) {
      val view = LayoutInflater.from(context).inflate(R.layout.item_pdf_ai_question, parent, false)
      ViewHolder(view)
    } else {
      val view = LayoutInflater.from(context).inflate(R.layout.item_pdf_ai_answer, parent, false)
      ViewHolder(view)
    }
  }

  /**
   * A non-empty payload means only the summary or export state changed. The text is set raw,
   * without link spans or a new colour. With no payload, super falls back to the full bind.
   */
  override fun onBindViewHolder(
    holder: RecyclerView.ViewHolder,
    position: Int,
    payloads: MutableList<Any>
  ) {
    holder as ViewHolder
    if (payloads.size > 0) {
      val item = chatDataList[position]
      holder.contentText?.text = item.summary
      if (item.type == QaStage.QUESTION) {
        bindExportButton(holder, item)
      }
      holder.reportIcon?.visibility =
        if (item.type == QaStage.QUESTION && item.canExport)
          View.VISIBLE
        else
          View.GONE
      holder.recordText?.visibility =
        if (item.type == QaStage.QUESTION && item.canExport)
          View.VISIBLE
        else
          View.GONE
    } else {
      super.onBindViewHolder(holder, position, payloads)
    }
  }

  /**
   * Exportable items get extra bottom padding and a copy icon whose tag is the item, so
   * clickListener can read it. Otherwise the bottom padding is reset to match the top.
   */
  private fun bindExportButton(holder: ViewHolder, item: AiChatItem) {
    if (item.canExport) {
      holder.contentText?.apply {
        if (bottomPadding != paddingBottom) {
          setPadding(paddingLeft, paddingTop, paddingRight, bottomPadding)
        }
      }
      holder.copyIcon?.visibility = View.VISIBLE
      holder.copyIcon?.tag = item
      holder.copyIcon?.setOnClickListener { clickListener?.onClick(it) }
    } else {
      holder.copyIcon?.visibility = View.GONE
      holder.contentText?.apply {
        if (paddingBottom != paddingTop) {
          setPadding(paddingLeft, paddingTop, paddingRight, paddingTop)
        }
      }
    }
  }

    companion object {
    /** Forwards a click to the adapter's clickListener, as the copy icon does. */
    @JvmStatic
    fun homeTaskPageBackForward(adapter: PdfAiChatAdapter, view: View) {
      // Does nothing when no clickListener is set.
      adapter.clickListener?.onClick(view)
    }

    /** A question item's report icon click, as its own listener does: opens the AI report for that item. */
    @JvmStatic
    fun onChatItemClick(adapter: PdfAiChatAdapter, item: AiChatItem, view: View?) {
      AiFeatureGate.launchAiReport(adapter.context, AiFunction.YXBJ_AI_CHATPDF, item.clientId)
    }
    }
}
