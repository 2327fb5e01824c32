/*
 * Shows a full-size, focusable popup that lists SortByAll options, marks the current one and
 * reports the user's pick to an optional AllSortListener. The constructor inflates the popup
 * layout and wires the empty area to AllDismissClickListener. It attaches AllSortAdapter to the
 * list, together with AllSortItemClickListener, which reads sortList and getListener back from
 * this popup. setListener returns the popup so it can be chained before showAsDropDown, which on
 * newer platforms trims the height to the space below the anchor.
 */
package com.evernote.ui.widget

import android.content.Context
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.obnevio.R
import com.obnevio.everscan.ui.vocabulary.VocabularySortManager

class AllSortPopupWindow(private val context: FragmentActivity, private val currentSortBy: VocabularySortManager.SortByAll, val sortList: List<VocabularySortManager.SortByAll>) : PopupWindow(context) {

    /**
     * The highlighted choice is fixed when the adapter is built, so showing a different current
     * sort needs a new adapter.
     */
    class AllSortAdapter(private val context: Context, private val currentSortBy: VocabularySortManager.SortByAll, private val list: List<VocabularySortManager.SortByAll>) : BaseAdapter() {
        override fun getCount(): Int {
            return list.size
        }

        override fun getItem(position: Int): Any {
            return list[position]
        }

        /**
         * Ids are simply positions, so they stay meaningful only while the list is unchanged.
         */
        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val contentView: View
            val holder: AllSortViewHolder
            // A new row is inflated and its child views are cached in a holder stored as the view
            // tag; a recycled row reads that holder back instead of searching for its views again.
            if (null == convertView) {
                contentView = LayoutInflater.from(context).inflate(R.layout.item_popup_vocabulary, parent, false)
                holder = AllSortViewHolder()
                holder.textView = contentView.findViewById(R.id.content)
                holder.selectView = contentView.findViewById(R.id.select)
                contentView.tag = holder
            } else {
                contentView = convertView
                holder = contentView.tag as AllSortViewHolder
            }
            // Both branches set the color and the check visibility, because a recycled row may
            // still carry the state of the position it showed before.
            if (currentSortBy == list[position]) {
                holder.textView!!.setTextColor(context.resources.getColor(R.color.green_primary_pressed_dark))
                holder.selectView!!.visibility = View.VISIBLE
            } else {
                holder.textView!!.setTextColor(context.resources.getColor(R.color.black))
                holder.selectView!!.visibility = View.INVISIBLE
            }
            holder.textView!!.text = list[position].value
            return contentView
        }

        class AllSortViewHolder {
            var textView: TextView? = null
            var selectView: ImageView? = null
        }

    }

    private val listView: ListView

    /**
     * While null, a tap on a row only dismisses the popup; AllSortItemClickListener checks for it
     * before calling.
     */
    private var listener: AllSortListener? = null

    init {
        setBackgroundDrawable(ColorDrawable(0x50000000))
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.MATCH_PARENT
        // Outside touches and focus let taps outside the content and the back key close the popup.
        isOutsideTouchable = true
        isFocusable = true
        val contentView = LayoutInflater.from(context).inflate(R.layout.popup_vocabulary, null, false)
        this.contentView = contentView
        // Tapping the area outside the list dismisses the popup.
        contentView.findViewById<View>(R.id.empty).setOnClickListener(AllDismissClickListener(this))
        listView = contentView.findViewById(R.id.popupListView)
        listView.adapter = AllSortAdapter(context, currentSortBy, sortList)
        // The item listener indexes sortList, the same list the adapter shows, so positions line
        // up.
        listView.onItemClickListener = AllSortItemClickListener(this)
    }

    override fun showAsDropDown(anchor: View) {
        // On Android 7.0+ limit the popup to the area below the anchor
        if (Build.VERSION.SDK_INT >= 24) {
            val visibleFrame = Rect()
            anchor.getGlobalVisibleRect(visibleFrame)
            val window = context.window
            val root = window.decorView
            // For example, a 2000-pixel decor view with the anchor's visible bottom at 300 gives a
            // height of 1700; the value is set before the super call so that this showing uses it.
            height = root.height - visibleFrame.bottom
        }
        super.showAsDropDown(anchor)
    }

    interface AllSortListener {
        fun onSortSelected(sortBy: VocabularySortManager.SortByAll)
    }

    fun setListener(listener: AllSortListener?): AllSortPopupWindow {
        this.listener = listener
        return this
    }

    fun getListener(): AllSortListener? {
        return listener
    }

}
