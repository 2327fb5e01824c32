/*
 * Backs the translation list: one row per TranslateText, plus a footer that is always in the last
 * position and shows a recording status text. Full binds draw the time range or speaker, colour
 * the text by the item's playing flag, and highlight both texts when its mark flag is set. A
 * partial bind with an EventMark payload sets mark and highlights the source text in place.
 * Because mark is written onto the item, later full binds keep the highlight. setItems and
 * setFooterText each refresh every row.
 */
package com.obnevio.everscan.ui.translate

import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.BackgroundColorSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.evernote.audio.TimeFormat
import com.obnevio.R
import com.obnevio.library.bean.TranslateText
import logging3.Timber as AppLogger
import views.ViewProvider

class EvrPinProTranslateListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Replaced wholesale by setItems. The fragment reads it through getItems to match progress and
     * timestamps to positions.
     */
    private var items: List<TranslateText> = ArrayList()

    /**
     * Shown in the footer until setFooterText replaces it; an empty string hides the footer text.
     */
    private var footerText = "正在录音..."

    fun getItems(): List<TranslateText> {
        return items
    }

    fun setItems(data: List<TranslateText>?) {

        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "[SCAN_PEN] - " + ("TranslateListAdapter setData size = " + data?.size))
        }

        // A null list is ignored: the previous items stay and no refresh happens.
        if (data == null) return
        // A list that is already a MutableList is kept by reference, not copied, so changes the
        // caller makes to it show up at the next bind.
        items = if (data is MutableList)
            data
        else
            data.toMutableList()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        // The extra slot is the footer, so an empty list still yields one row.
        return items.size + 1
    }

    // the last position is the footer
    override fun getItemViewType(position: Int): Int {
        // With 3 items the count is 4, so position 3 is type 1 (the footer) and positions 0 to 2
        // are type 0.
        return if (position + 1 == itemCount) {
            1
        } else {
            0
        }
    }

    fun setFooterText(value: String) {
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "[SCAN_PEN] - " + ("TranslateListAdapter setFooter " + value))
        }

        footerText = value
        // Refreshes every row, even though only the footer shows this text.
        notifyDataSetChanged()
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        // The base implementation runs the full two-argument bind, so the payload branch below
        // paints over a freshly bound row.
        super.onBindViewHolder(holder, position, payloads)
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position)
        } else {

            // The footer has no item and ignores payloads.
            if (getItemViewType(position) == 1) return

            val item = items[position]
            holder as EvrPinProTranslateHolder
           // Only the first payload is inspected; any payload other than EventMark leaves the full
           // bind as it is.
           when (payloads[0]) {
               is EventMark -> {
                   val textLength = item.content
                   val srcSpan = SpannableStringBuilder(textLength)
                   // Stored on the item so that later full binds, which check mark, redraw the
                   // highlight. Those binds also span the translated text, which this branch does
                   // not touch.
                   item.mark = true
                   srcSpan.setSpan(
                       BackgroundColorSpan(COLOR_MARK),
                       0,
                       item.content.length,
                       Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                   )
                   holder.itemView.findViewById<TextView>(R.id.content).text = srcSpan

                   holder.itemView.findViewById<TextView>(R.id.time).setTextColor(COLOR_PLAYING)
                   holder.itemView.findViewById<TextView>(R.id.time).background.setTint(COLOR_PLAYING)
                   holder.itemView.findViewById<View>(R.id.line).setBackgroundColor(COLOR_PLAYING)
               }
           }
        }
    }
    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Type 0 is a translation row; every other type, in practice 1, gets the footer layout.
        return when (viewType) {
             0 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_translate_ever_pin_pro, parent, false)
                return EvrPinProTranslateHolder(view)
            }
            else -> {
                val layout = LayoutInflater.from(parent.context).inflate(R.layout.translate_list_item_footer, parent, false)
                EvrPinProTranslateFooterHolder(layout)
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (AppLogger.isLoggable(Log.DEBUG, null)) {
            AppLogger.log(Log.DEBUG, null, null, "[SCAN_PEN] - " + ("TranslateListAdapter onBindViewHolder " + position + " ===== size = " + itemCount))
        }

        when (getItemViewType(position)) {
            0 -> {
                val item = items[position]
                holder as EvrPinProTranslateHolder
                // A non-empty speaker replaces the time range. Otherwise beginTime 65000 and
                // endTime 70000 pass 65 and 70 to TimeFormat.WITH_HOURS.
                val timeString = item.speaker.let {
                    if (it.isNullOrEmpty()) {
                        TimeFormat.WITH_HOURS.getTimeString((item.beginTime / 1000).toInt()) + " - " + TimeFormat.WITH_HOURS.getTimeString((item.endTime / 1000).toInt())
                    } else {
                        item.speaker
                    }
                }
                holder.itemView.findViewById<TextView>(R.id.time).text = timeString

                // Text colour follows playing, which the fragment sets from progress; the time
                // label and divider follow only mark.
                val textColor = if (item.playing) COLOR_PLAYING else COLOR_IDEL
                holder.itemView.findViewById<TextView>(R.id.content)
                    .setTextColor(textColor)

                val textColorDst = if (item.playing) COLOR_PLAYING else COLOR_IDEL_DST
                holder.itemView.findViewById<TextView>(R.id.content_dst)
                    .setTextColor(textColorDst)

                if(item.mark) {
                    val textLength = item.content
                    val srcSpan = SpannableStringBuilder(textLength)
                    srcSpan.setSpan(
                        BackgroundColorSpan(COLOR_MARK),
                        0,
                        item.content.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                    holder.itemView.findViewById<TextView>(R.id.content).text = srcSpan


                    // A null translation yields an empty builder with no span.
                    val dstSpan = SpannableStringBuilder(item.translateText ?: "")
                    val textLengthDst = item.translateText
                    if (textLengthDst != null) {
                        dstSpan.setSpan(
                            BackgroundColorSpan(COLOR_MARK),
                            0,
                            textLengthDst.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                    }
                    holder.itemView.findViewById<TextView>(R.id.content_dst).text = dstSpan


                    holder.itemView.findViewById<TextView>(R.id.time).setTextColor(COLOR_PLAYING)
                    holder.itemView.findViewById<TextView>(R.id.time).background.setTint(COLOR_PLAYING)
                    holder.itemView.findViewById<View>(R.id.line).setBackgroundColor(COLOR_PLAYING)

                } else {
                    // Holders are recycled, so an unmarked row must reset the time and divider
                    // colours and replace any spans left by a marked row bound earlier.
                    holder.itemView.findViewById<TextView>(R.id.time).setTextColor(COLOR_IDEL_TIME)
                    holder.itemView.findViewById<TextView>(R.id.time).background.setTint(COLOR_IDEL_STROKE)
                    holder.itemView.findViewById<View>(R.id.line).setBackgroundColor(COLOR_IDEL_STROKE)
                    holder.itemView.findViewById<TextView>(R.id.content).text = item.content
                    holder.itemView.findViewById<TextView>(R.id.content_dst).text = item.translateText
                }

            }

            1 -> {
                holder as EvrPinProTranslateFooterHolder
                holder.itemView.findViewById<TextView>(R.id.tvFooter).text = footerText

                // Empty text hides only the TextView; the footer row itself still occupies the
                // last position.
                if(footerText.isEmpty()) {
                    (holder as ViewProvider).view!!.findViewById<TextView>(R.id.tvFooter).visibility = View.GONE
                } else {
                    (holder as ViewProvider).view!!.findViewById<TextView>(R.id.tvFooter).visibility = View.VISIBLE

                    val context = holder.itemView.context
                    // The pause string gets orange styling; any other non-empty text gets the
                    // green recording style.
                    if (context.getString(R.string.real_time_recording_speeking_pause) == footerText) {
                        holder.itemView.findViewById<TextView>(R.id.tvFooter).setTextColor(context.resources.getColor(R.color.orange_33))
                        holder.itemView.findViewById<TextView>(R.id.tvFooter).background = context.resources.getDrawable(R.drawable.shape_record_state_pause)
                    } else {
                        holder.itemView.findViewById<TextView>(R.id.tvFooter).setTextColor(context.resources.getColor(R.color.icon_color_green))
                        holder.itemView.findViewById<TextView>(R.id.tvFooter).background = context.resources.getDrawable(R.drawable.shape_record_state)
                    }
                }

            }
        }
    }

    companion object {
        /**
         * ARGB colour ints. This one has alpha 0x33, so the highlight is translucent, and it fits
         * in an Int, while the others exceed Int.MAX_VALUE and need toInt().
         */
        private val COLOR_MARK = 0x336ADFA8
        private val COLOR_PLAYING = 0xFF00BF66.toInt()
        private val COLOR_IDEL = 0xFF333333.toInt()
        private val COLOR_IDEL_DST = 0xFF333333.toInt()
        private val COLOR_IDEL_TIME = 0xFF666670.toInt()
        private val COLOR_IDEL_STROKE = 0xFFE1E1EB.toInt()
    }
}
