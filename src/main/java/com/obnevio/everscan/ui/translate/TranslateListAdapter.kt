/*
 * Binds TranslateText segments to RecyclerView rows and always appends one footer row after them.
 * A full bind draws each segment's header, text and translation, colored by the item's playing and
 * mark flags. A bind with an EventMark payload only switches a row to the marked style. It also
 * sets item.mark, so the mark survives later full binds. setData and setFooter replace the
 * content, and their property setters redraw every row.
 */
package com.obnevio.everscan.ui.translate

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.audio.TimeFormat
import com.obnevio.R
import com.obnevio.library.bean.TranslateText
import marker.pen.RalveRixType
import source.isImageSource
import logging3.Timber as b_2

class TranslateListAdapter @JvmOverloads constructor(private val materialSource: RalveRixType = RalveRixType.UN_KNOWN) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Every assignment redraws all rows through notifyDataSetChanged, even when the same list is
     * assigned again.
     */
    private var dataList: List<TranslateText> = ArrayList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Empty text hides the footer's text view in onBindViewHolder, but the footer row is still
     * counted.
     */
    private var footerText = "正在录音..."
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    /**
     * Replaces the view's text with str under one BackgroundColorSpan covering its full length.
     * Null or empty str returns early and leaves the view's current text. runCatching swallows any
     * exception from building the span.
     */
    private fun highlightText(text: TextView, str: String?) {
        if (str.isNullOrEmpty()) {
            return
        }
        runCatching {
            text.text = SpannableStringBuilder(str).apply {
                setSpan(
                    BackgroundColorSpan(0x336ADFA8),
                    0,
                    str.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }
    }

    override fun getItemCount(): Int {
        // The extra item is the footer, so an empty list still gives 1 row: position 0, which
        // getItemViewType reports as type 1.
        return dataList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // 最后一项为 footer
        return if (position + 1 == itemCount) {
            1
        } else {
            0
        }
    }

    fun getData(): List<TranslateText> {
        return dataList
    }

    fun setData(list: List<TranslateText>?) {
        if (b_2.isLoggable(3, null)) {
            b_2.log(3, null, null, "[SCAN_PEN] - TranslateListAdapter setData size = ${list?.size}")
        }
        if (null != list) {
            // A null list is ignored and the current data is kept. A list that is already a
            // MutableList is stored as is, so the caller shares it and its items. Any other list
            // is copied. Either way the dataList setter redraws all rows.
            dataList = if (list is MutableList<TranslateText>) list else list.toMutableList()
        }
    }

    fun setFooter(str: String) {
        if (b_2.isLoggable(3, null)) {
            b_2.log(3, null, null, "[SCAN_PEN] - TranslateListAdapter setFooter $str")
        }
        footerText = str
    }

    /**
     * With no payloads this falls back to the full bind. Otherwise the footer is skipped and only
     * payloads[0] is read, so extra payloads queued for the same row are ignored.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {
            if (getItemViewType(position) == 1) {
                return
            }
            val payload = payloads[0]
            val item = dataList[position]
            (holder as TranslateHolder).apply {
                val view = containerView
                if (payload is EventMark) {
                    // The mark is stored on the item itself, so a later full bind still draws this
                    // row highlighted.
                    item.mark = true
                    highlightText(view.findViewById<TextView>(R.id.content), item.content)
                    if ((item.translateText?.length ?: 0) > 0) {
                        highlightText(view.findViewById<TextView>(R.id.translate_content), item.translateText)
                    }
                    view.findViewById<TextView>(R.id.time).setTextColor(-16728218)
                    view.findViewById<TextView>(R.id.time).background.setTint(-16728218)
                    view.findViewById<View>(R.id.line).setBackgroundColor(-16728218)
                }
            }
        }
    }

    /**
     * viewType 0 gives a segment row, and any other value gives the footer.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            TranslateHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_translate, parent, false))
        } else {
            TranslateFooterHolder(LayoutInflater.from(parent.context).inflate(R.layout.translate_list_item_footer, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (b_2.isLoggable(3, null)) {
            b_2.log(3, null, null, "[SCAN_PEN] - TranslateListAdapter onBindViewHolder $position ===== size = ${itemCount}")
        }
        if (getItemViewType(position) == 0) {
            val item = dataList[position]
            (holder as TranslateHolder).apply {
                val view = containerView
                // Times are milliseconds truncated to whole seconds before formatting; for
                // example, 65999 becomes 65.
                var beginTime = TimeFormat.WITH_HOURS.getTimeString((item.beginTime / 1000).toInt())
                val endTime = TimeFormat.WITH_HOURS.getTimeString((item.endTime / 1000).toInt())
                val timeText = "$beginTime - $endTime"

                val result =
                    holder.itemView.context.getString(R.string.real_time_recording_speaker_text, item.speaker)
                // With a speaker, SoldeLio and image sources show the speaker plus the time range,
                // and other sources show the speaker only. Without a speaker, only the time range
                // is shown.
                val speakerText = if (!item.speaker.isNullOrEmpty()) {
                    if (materialSource == RalveRixType.SoldeLio || materialSource.isImageSource()) {
                        "$result  $timeText"
                    } else {
                        result
                    }
                } else {
                    timeText
                }
                view.findViewById<TextView>(R.id.time).text = speakerText
                val grayColor = if (item.playing) -16728218 else -13421773
                view.findViewById<TextView>(R.id.content).setTextColor(grayColor)

                if ((item.translateText?.length ?: 0) > 0) {
                    view.findViewById<TextView>(R.id.translate_content).setTextColor(grayColor)
                }
                // Rows without a translation hide that view, so text left over from a recycled
                // holder is never shown.
                view.findViewById<TextView>(R.id.translate_content).visibility =
                    if ((item.translateText?.length ?: 0) > 0) View.VISIBLE else View.GONE

                if (item.mark) {
                    highlightText(view.findViewById<TextView>(R.id.content), item.content)

                    view.findViewById<TextView>(R.id.time).setTextColor(-16728218)
                    view.findViewById<TextView>(R.id.time).background.setTint(-16728218)
                    view.findViewById<View>(R.id.line).setBackgroundColor(-16728218)
                    highlightText(view.findViewById<TextView>(R.id.translate_content), item.translateText)
                } else {
                    view.findViewById<TextView>(R.id.time).setTextColor(-10066320)
                    view.findViewById<TextView>(R.id.time).background.setTint(-1973781)
                    view.findViewById<View>(R.id.line).setBackgroundColor(-1973781)
                    view.findViewById<TextView>(R.id.content).text = item.content
                    view.findViewById<TextView>(R.id.translate_content).text = item.translateText
                }
            }
        } else if (getItemViewType(position) == 1) {
            (holder as TranslateFooterHolder).apply {
                val view = containerView

                view.findViewById<TextView>(R.id.tvFooter).text = footerText

                // The fragment sets empty text when it gets no show_footer_view value, and that
                // hides the footer text.
                if (footerText.isEmpty()) {
                    view.findViewById<TextView>(R.id.tvFooter).visibility = View.GONE
                } else {
                    view.findViewById<TextView>(R.id.tvFooter).visibility = View.VISIBLE

                    holder.itemView.context.apply {
                        // Only an exact match with the real_time_recording_speeking_pause string
                        // gets the paused style. Any other non-empty text gets the recording
                        // style.
                        if (getString(R.string.real_time_recording_speeking_pause) == footerText) {
                            view.findViewById<TextView>(R.id.tvFooter)
                                .setTextColor(
                                    resources.getColor(R.color.orange_33)
                                )
                            view.findViewById<TextView>(R.id.tvFooter)
                                .background = resources.getDrawable(R.drawable.shape_record_state_pause)
                        } else {
                            view.findViewById<TextView>(R.id.tvFooter)
                                .setTextColor(
                                    resources.getColor(R.color.icon_color_green)
                                )
                            view.findViewById<TextView>(R.id.tvFooter)
                                .background = resources.getDrawable(R.drawable.shape_record_state)
                        }
                    }
                }
            }
        }
    }
}
