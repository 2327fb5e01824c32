package com.obnevio.peltelio.note.dialogs

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.obnevio.R

class OptionListAdapter(
    private val context: Context?,
    list: List<MenuOption>
) : BaseAdapter() {

    /**
     * A copy of the given list, so later changes to that list do not show here.
     */
    private val items = ArrayList<MenuOption>()

    /**
     * Returns -1L for all item IDs.
     */
    override fun getItemId(position: Int): Long = -1L

    init {
        items.addAll(list)
    }

    /**
     * Returns the number of options.
     */
    override fun getCount(): Int = items.size

    /**
     * Returns the [MenuOption] at the specified position.
     *
     * @param [position] The position of the option in an internal list.
     *
     * @return The option at the position specified, or null if it is out of range.
     */
    override fun getItem(position: Int): Any? = if (position in 0 until items.size) {
        items[position]
    } else null

    /**
     * Constructs a TextView which can display a single menu option.
     *
     * @param [position] Position of the item in an internal list.
     * @param [convertView] Recycled view.
     * @param [parent] Parent ViewGroup.
     *
     * @return Generated view to display the [position].
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A recycled view is reused as is. A layout whose root is not a TextView is returned
        // without a label or colour.
        val view = convertView ?: View.inflate(context, R.layout.simple_list_item_1, null)

        if (view is TextView && position in 0 until items.size) {

            val v = items[position]
            // A non-empty label wins over labelRes. The String constructor leaves labelRes at -1.
            if (v.label.isNullOrEmpty()) {
                view.setText(v.labelRes)
            } else {
                view.setText(v.label)
            }
            val ctx = this.context
            // Without a context the text keeps the layout's default colour.
            if (ctx != null) {
                // Priority: disabled grey first, then highlighted green, then plain black.
                // Highlighting has no effect on a disabled option.
                val color = when {
                    v.isEnabled -> {
                        when {
                            v.isHighlighted -> R.color.green_primary
                            else -> R.color.yxcommon_day_ff000000_1
                        }
                    }
                    else -> R.color.yxcommon_day_33000000_1
                }
                view.setTextColor(ContextCompat.getColor(ctx, color))
            }

            // A clickable row takes the touch itself, so tapping a disabled option does not reach
            // the list's item click.
            view.isClickable = !v.isEnabled
        }

        return view
    }
}
