/*
 * Backs the reminder options popup with exactly three checkbox rows: sort by date, show upcoming
 * and show completed. Each row shows its state from the options given at construction, while its
 * listener writes into the shared currentOptions holder and emits the result.
 */
package com.evernote.ui.helper

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CompoundButton
import com.obnevio.R
import io.reactivex.ObservableEmitter
import kotlin.jvm.internal.Ref

class ReminderOptionsAdapter internal constructor(
    private val options: ReminderDisplayOptions,
    private val currentOptions: Ref.ObjectRef<ReminderDisplayOptions>,
    private val emitter: ObservableEmitter<ReminderDisplayOptions>
) : BaseAdapter() {

    /**
     * The item is just its position; rows are identified by index only.
     */
    override fun getItem(position: Int): Any = position

    override fun getCount(): Int = 3

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(
            R.layout.reminder_order_popup_window_item,
            parent,
            false
        )

        view.findViewById<CompoundButton>(R.id.checkBox).run {
            // A recycled row still holds its previous listener; clearing it first keeps the
            // isChecked assignment below from firing that listener and emitting a spurious change.
            setOnCheckedChangeListener(null)
            // Positions past 2 throw, matching getCount of 3.
            when (position) {
                0 -> {
                    // Unchecked for every sort order other than BY_REMINDER_DATE_SECTIONS.
                    isChecked = options.sort == NoteListCursor.SortOrder.BY_REMINDER_DATE_SECTIONS
                    setText(R.string.sort_by_date)

                    setOnCheckedChangeListener(SortByDateCheckListener(currentOptions, emitter))
                }
                1 -> {
                    isChecked = options.showUpcoming
                    setText(R.string.show_upcoming)

                    setOnCheckedChangeListener(ShowUpcomingCheckListener(currentOptions, emitter))
                }
                2 -> {
                    isChecked = options.showCompleted
                    setText(R.string.show_completed)

                    setOnCheckedChangeListener(ShowCompletedCheckListener(currentOptions, emitter))
                }
                else -> throw IndexOutOfBoundsException("Position $position not implemented")
            }
        }

        return view
    }
}
