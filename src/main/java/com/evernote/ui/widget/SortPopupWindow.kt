/*
 * Dimmed full-screen popup listing sort options, with the current one highlighted and checked. The
 * constructor inflates the layout, makes the empty area dismiss the popup, and fills the list
 * through SortAdapter. Picking a row reports sortItems at that position to the listener set by
 * setOnSortListener, then dismisses. On API 24 and up, showAsDropDown shrinks the height to the
 * space below the anchor.
 */
package com.evernote.ui.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.obnevio.R
import com.obnevio.everscan.ui.vocabulary.VocabularySortManager.SortByASC

class SortPopupWindow(
    private val activity: FragmentActivity,
    private val currentSortBy: SortByASC,
    private val sortItems: List<SortByASC>
) : PopupWindow(activity) {
    /**
     * Nullable, so a pick made before setOnSortListener still dismisses but reports nothing.
     */
    private var listener: OnSortListener? = null
    private lateinit var listView: ListView

    init {
        setBackgroundDrawable(ColorDrawable(0x50000000))
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        isOutsideTouchable = true
        isFocusable = true
        LayoutInflater.from(activity).inflate(R.layout.popup_vocabulary, null, false).apply {
            contentView = this
            findViewById<View>(R.id.empty).setOnClickListener { dismiss() }
            listView = findViewById<ListView>(R.id.popupListView).apply {
                adapter = SortAdapter(activity, currentSortBy, sortItems)
                onItemClickListener = AdapterView.OnItemClickListener { parent, view, position, id ->
                    listener?.onSortSelected(sortItems[position])
                    dismiss()
                }
            }
        }
    }

    /**
     * Returns this so it can be chained after construction.
     */
    fun setOnSortListener(listener: OnSortListener): SortPopupWindow {
        this.listener = listener
        return this
    }

    override fun showAsDropDown(anchor: View) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val rect = Rect().also { anchor.getGlobalVisibleRect(it) }
            // Example: a 2000px decor view and an anchor whose visible bottom is at 300 give a
            // height of 1700; below API 24 the height stays MATCH_PARENT.
            height = activity.window.decorView.height - rect.bottom
        }
        super.showAsDropDown(anchor)
    }

    class SortAdapter(
        private val context: Context,
        private val currentSortBy: SortByASC,
        private val items: List<SortByASC>
    ) : BaseAdapter() {
        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(i: Int): Any {
            return items[i]
        }

        override fun getItemId(i: Int): Long {
            // The position doubles as the row id.
            return i.toLong()
        }

        override fun getView(i: Int, view: View?, viewgroup: ViewGroup?): View {
            // Reuses recycled rows through the ViewHolder kept in the tag; both branches below
            // restyle the row, so a reused row shows the right state.
            val holder: ViewHolder
            val result: View
            if (view == null) {
                holder = ViewHolder()
                result = LayoutInflater.from(context).inflate(
                    R.layout.item_popup_vocabulary, viewgroup, false
                ).also { view ->
                    holder.label = view.findViewById(R.id.content)
                    holder.check = view.findViewById(R.id.select)
                    view.tag = holder
                }
            } else {
                holder = view.tag as ViewHolder
                result = view
            }
            // Compares with ==, so equals on SortByASC decides which row is current.
            if (currentSortBy == items[i]) {
                holder.label!!.setTextColor(context.resources.getColor(R.color.green_primary_pressed))
                holder.check!!.visibility = View.VISIBLE
            } else {
                holder.label!!.setTextColor(context.resources.getColor(R.color.black))
                // INVISIBLE rather than GONE keeps the check's space, so labels line up across
                // rows.
                holder.check!!.visibility = View.INVISIBLE
            }
            holder.label!!.text = items[i].value
            return result
        }

        class ViewHolder {
            var label: TextView? = null
            var check: ImageView? = null
        }
    }

    interface OnSortListener {
        fun onSortSelected(sortBy: SortByASC)
    }
}
