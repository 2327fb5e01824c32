/*
 * Binds date header rows in a MultiType list. Each DateCell's day is shown as a month, day and
 * festival label. There is a today variant, a current-year variant and a variant that adds the
 * year.
 */
package com.obnevio.task.calendar.month

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obnevio.R
import java.util.Calendar
import me.drakeet.multitype.ItemViewBinder

class DateItemBinder : ItemViewBinder<DateCell, DateItemBinder.DateHolder>() {

    override fun onBindViewHolder(
        holder: DateHolder,
        item: DateCell
    ) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): DateHolder {
        val view = inflater.inflate(R.layout.list_item_date_calendar_layout, parent, false)
        return DateHolder(view)
    }

    class DateHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val dateText: TextView = itemView.findViewById(R.id.text_date)
        private val context: Context = view.context
        /**
         * Read once per holder on its first bind and then kept, so a holder bound across a year
         * change still compares against the old year.
         */
        private val currentYear: Int by lazy { Calendar.getInstance().get(Calendar.YEAR) }

        fun bind(cell: DateCell) {
            val dateTime = cell.dayItem
            // The cases are checked in order, so a cell with curDay 0 gets the with-today format
            // even when its year differs from currentYear.
            val formatText =
                when {
                    dateTime.curDay == 0 -> {
                        // The stored month is one lower than the one shown: month 0 with day 5
                        // formats as "1" and "5", followed by the festival text.
                        context.getString(R.string.task_calendar_format_with_today).format(
                            (dateTime.month + 1).toString(), dateTime.day.toString(), dateTime.festival
                        )
                    }
                    dateTime.year == currentYear -> {
                        context.getString(R.string.task_calendar_format).format(
                            (dateTime.month + 1).toString(), dateTime.day.toString(), dateTime.festival
                        )
                    }
                    else -> {
                        context.getString(R.string.task_calendar_format_with_year).format(
                            dateTime.year.toString(), (dateTime.month + 1).toString(), dateTime.day.toString(),
                            dateTime.festival
                        )
                    }
                }
            dateText.text = formatText
        }
    }
}
