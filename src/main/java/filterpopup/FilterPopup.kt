/*
 * Shows a list of strings in a fixed-width modal dropdown attached to an anchor view, and can mark
 * one row as selected. A caller opens it with showAt, which sets the anchor, marks the chosen row,
 * refreshes the rows and then shows the popup. When a row is tapped, the listener gets its index,
 * the adapter stores that index as the new selection, and the popup closes. The popup and the
 * inner adapter share the items array, the showSelectedIcon flag and the padding value, and the
 * adapter's selectedIndex decides which row shows the icon.
 */
package filterpopup

import android.content.Context
import android.graphics.drawable.Drawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.ListPopupWindow
import app.helper.CommonUtils
import com.obnevio.R

class FilterPopup(private val context: Context,
                  private val items: Array<String>,
                  private val showSelectedIcon: Boolean,
                  private val onSelectListener: (Int) -> Unit) {

    /**
     * Must be declared above the init block: property initializers and init run in declaration
     * order, so setAdapter below would otherwise see an uninitialized adapter.
     */
    private val adapter = FilterAdapter(context)

    /**
     * Pixel value for 10dp, applied in getView as the list's top and bottom padding.
     */
    private val padding = CommonUtils.dpToPx(context, 10f)

    private lateinit var popupWindow: ListPopupWindow

    init {
        // Width is fixed at 180dp converted to pixels, while height follows the content.
        popupWindow = ListPopupWindow(context).apply {
            width = CommonUtils.dpToPx(context, 180f)
            height = ViewGroup.LayoutParams.WRAP_CONTENT

            val drawable : Drawable = context.resources.getDrawable(R.drawable.ic_shape_matrixr_task_filte_pop_bg)
            setBackgroundDrawable(drawable)

            setDropDownGravity(Gravity.RIGHT)
            // Modal mode keeps touches inside the popup until it is dismissed.
            isModal = true
            setAdapter(adapter)
            // The listener runs before the adapter records the new selection, so it sees the
            // previous selectedIndex if it reads the adapter.
            setOnItemClickListener { parent, view, position, id ->
                onSelectListener(position)
                adapter.setSelectedIndex(position)
                adapter.notifyDataSetChanged()
                dismiss()
            }
        }
    }

    /**
     * selectedIndex defaults to 0, so the first row counts as selected until setSelectedIndex or
     * showAt changes it.
     */
    inner class FilterAdapter constructor(context: Context, private var selectedIndex: Int = 0) : BaseAdapter() {

        inner class ViewHolder(val title: TextView?, val icon: ImageView?)

        private val inflater: LayoutInflater = LayoutInflater.from(context)

        fun setSelectedIndex(selectedIndex: Int) {
            this.selectedIndex = selectedIndex
        }

        override fun getCount(): Int {
            return items.size
        }

        override fun getItem(position: Int): Any {
            return items[position]
        }

        override fun getItemId(position: Int): Long {
            return position.toLong()
        }

        override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View? {
            // Runs on every row bind and reapplies the same top and bottom padding to the parent
            // list.
            parent?.setPadding(parent.paddingLeft, padding, parent.paddingRight, padding)
            val view : View
            val holder : ViewHolder?
            if(convertView == null) {
                view = inflater.inflate(R.layout.item_filter_pop_layout, parent, false)
                holder = ViewHolder(view.findViewById(R.id.text_title), view.findViewById(R.id.icon_selected))
                view.tag = holder
            } else {
                view = convertView
                // The tag holds the ViewHolder set when the view was inflated; if no holder is
                // found, the recycled view is returned unchanged.
                holder = convertView.tag as ViewHolder?
            }
            holder?.title?.text = items[position]
            // Example: with showSelectedIcon true and selectedIndex 2, only row 2 is VISIBLE. GONE
            // is set explicitly because a recycled row may still have VISIBLE from an earlier
            // bind.
            holder?.icon?.visibility = if (showSelectedIcon && selectedIndex == position) {
                View.VISIBLE
            } else {
                View.GONE
            }
            return view
        }
    }



    /**
     * position is the index to mark as selected; it is not checked against items.size.
     */
    fun showAt(anchorView: View, position: Int) {
        popupWindow.anchorView = anchorView
        adapter.setSelectedIndex(position)
        adapter.notifyDataSetChanged()
        popupWindow.show()

    }
}
