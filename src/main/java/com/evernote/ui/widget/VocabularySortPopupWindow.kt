/*
 * Shows a sort menu for the vocabulary list. VocabularySortAdapter fills the list and marks the
 * entry equal to currentSortBy. A tap sends list[position] to the listener set through
 * setOnSortSelectedListener and then dismisses the popup. On Android 7.0 and later, showAsDropDown
 * first limits the popup's height to the space below the anchor.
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
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.TextView

import androidx.fragment.app.FragmentActivity

import com.obnevio.R
import com.obnevio.everscan.ui.vocabulary.VocabularySortManager

/**
 * 词汇本排序popupWindow
 */
class VocabularySortPopupWindow(private val activity: FragmentActivity, private val currentSortBy: VocabularySortManager.SortByAll, private val list: List<VocabularySortManager.SortByAll>) : PopupWindow(activity) {

    private lateinit var listView: ListView
    /**
     * This is optional: if no listener is set before a tap, the choice is dropped but the popup
     * still closes.
     */
    private var listener: OnSortSelectedListener? = null

    init {
        // 设置各个属性
        setBackgroundDrawable(ColorDrawable(0x50000000))
        isOutsideTouchable = true
        width = FrameLayout.LayoutParams.MATCH_PARENT
        height = FrameLayout.LayoutParams.MATCH_PARENT
        isFocusable = true

        val contentView = LayoutInflater.from(activity).inflate(R.layout.popup_vocabulary, null, false)
        // The empty view acts as a tap-to-dismiss area around the list.
        contentView.findViewById<View>(R.id.empty).setOnClickListener { dismiss() }

        setContentView(contentView)
        listView = contentView.findViewById(R.id.popupListView)
        listView.adapter = VocabularySortAdapter(activity, currentSortBy, list)

        // The adapter and this handler read the same list, so a position always maps to the row
        // the user saw.
        listView.setOnItemClickListener { _, _, position, _ ->
            listener?.onSortSelected(list[position])
            dismiss()
        }
    }

    /**
     * Returns this so the call can be chained between the constructor and showAsDropDown.
     */
    fun setOnSortSelectedListener(listener: OnSortSelectedListener): VocabularySortPopupWindow {
        this.listener = listener
        return this
    }

    override fun showAsDropDown(anchor: View) {
        // Android 7.0 及以上：将高度限定为锚点下方的可见区域
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            val visibleFrame = Rect()
            anchor.getGlobalVisibleRect(visibleFrame)

            // Example: with a decor view 1920 px tall and the anchor's visible bottom at 300, the
            // height becomes 1620, so the popup covers only the area below the anchor. Before
            // Android 7.0 the height stays MATCH_PARENT.
            height = activity.window.decorView.height - visibleFrame.bottom
        }

        super.showAsDropDown(anchor)
    }

    interface OnSortSelectedListener {
        fun onSortSelected(sortItem: VocabularySortManager.SortByAll)
    }

    /**
     * Draws one row per sort option. The highlighted row is fixed when the adapter is built, so a
     * new selection appears only in a newly created popup.
     */
    class VocabularySortAdapter(private val context: Context, private val currentSortBy: VocabularySortManager.SortByAll, private val list: List<VocabularySortManager.SortByAll>) : BaseAdapter() {
        override fun getCount(): Int = list.size

        override fun getItem(position: Int): Any = list[position]

        override fun getItemId(position: Int): Long = position.toLong()

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
            val view: View
            val holder: ViewHolder
            // Rows are inflated once and then reused. The ViewHolder stored in the tag avoids
            // calling findViewById again on recycled views.
            if (convertView == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_popup_vocabulary, parent, false)

                holder = ViewHolder()
                holder.contentText = view.findViewById(R.id.content)
                holder.selectIcon = view.findViewById(R.id.select)
                view.tag = holder
            } else {
                view = convertView
                holder = convertView.tag as ViewHolder
            }

            // Both branches set the color and the icon, because a recycled row may still show the
            // previous row's state. INVISIBLE keeps the icon's space, so the texts stay aligned.
            if (currentSortBy == list[position]) {
                holder.contentText!!.setTextColor(context.resources.getColor(R.color.green_primary_pressed))
                holder.selectIcon!!.visibility = View.VISIBLE
            } else {
                holder.contentText!!.setTextColor(context.resources.getColor(R.color.black))
                holder.selectIcon!!.visibility = View.INVISIBLE
            }

            holder.contentText!!.text = list[position].value

            return view
        }

        /**
         * The fields are nullable only because they are filled after construction; getView sets
         * both before any use.
         */
        class ViewHolder {
            var contentText: TextView? = null
            var selectIcon: ImageView? = null
        }
    }
}
