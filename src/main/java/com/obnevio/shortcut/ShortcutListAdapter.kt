/*
 * Binds shortcut items to RecyclerView rows and routes taps either to launching a shortcut or to
 * toggling its selection. The fragment passed in drives the mode: a long press asks it to enter
 * edit mode, setSelectionMode switches behaviour and rebinds every row, and each selection change
 * is reported back through onItemSelectChanged with the row position. Selection state is stored on
 * each ShortcutItem, so the check icon is redrawn from it whenever a row is bound.
 */
package com.obnevio.shortcut

import android.content.Context
import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.evernote.paymentNew.PaymentUtils
import com.obnevio.R

class ShortcutListAdapter(private val mContext: Context, private val fragment: ShortcutListFragment, private var selectionMode: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The adapter keeps its own list, and setData replaces its contents, so later changes to the
     * caller's list are not picked up.
     */
    private val mData = ArrayList<ShortcutItem>()
    fun setData(data: List<ShortcutItem>) {
        mData.clear()
        mData.addAll(data)
        notifyDataSetChanged()
    }

    fun setSelectionMode(selectionMode: Boolean) {
        this.selectionMode = selectionMode
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, i: Int): RecyclerView.ViewHolder {
        val inflateLayout = PaymentUtils.inflateLayout(mContext, R.layout.redesign_shortcut_item, viewGroup, false)
        return ShortcutViewHolder(inflateLayout)
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, i: Int) {
        val shortcutViewHolder = viewHolder as ShortcutViewHolder
        if (mData.isEmpty()) {
            return
        }
        val shortcutItem = mData[i]
        // 0 and 8 are View.VISIBLE and View.GONE, so the checkbox only takes up space in selection
        // mode.
        shortcutViewHolder.checkbox.visibility = (if (selectionMode) {
            0
        } else {
            8
        }).toInt()
        updateCheckIcon(shortcutViewHolder, shortcutItem)
        val drawable = mContext.resources.getDrawable(shortcutItem.iconId)
        shortcutViewHolder.titleView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null)
        shortcutViewHolder.titleView.setText(shortcutItem.title)
        // Every listener captures the bind-time position i, and that position is what reaches the
        // fragment.
        shortcutViewHolder.checkbox.setOnClickListener(View.OnClickListener { view: View? -> onCheckClick(shortcutItem, shortcutViewHolder, i, view) })
        shortcutViewHolder.itemView.isClickable = !selectionMode
        shortcutViewHolder.itemView.setOnLongClickListener(ShortcutLongClickListener(this, i))
        shortcutViewHolder.itemView.setOnClickListener(View.OnClickListener { view: View? -> onItemClick(i, shortcutItem, shortcutViewHolder, view) })
    }

    /**
     * Always consumes the long press; in selection mode it does nothing else.
     */
    fun onItemLongClick(i: Int, view: View?): Boolean {
        if (!selectionMode) {
            fragment.enterEditMode()
        }
        return true
    }

    /**
     * Outside selection mode a tap starts the shortcut's intent; inside it, a tap works like a
     * checkbox tap.
     */
    fun onItemClick(i: Int, shortcutItem: ShortcutItem, shortcutViewHolder: ShortcutViewHolder, view: View?) {
        if (!selectionMode) {
            val intent: Intent? = shortcutItem.intent
            mContext.startActivity(intent)
        } else {
            val z = !shortcutItem.selected
            shortcutItem.selected = z
            updateCheckIcon(shortcutViewHolder, shortcutItem)
            fragment.onItemSelectChanged(i, z)
        }
    }

    /**
     * Toggles whatever the mode: for example, selected false becomes true, the icon switches to
     * the select drawable, and the fragment receives (i, true).
     */
    fun onCheckClick(shortcutItem: ShortcutItem, shortcutViewHolder: ShortcutViewHolder, i: Int, view: View?) {
        val z = !shortcutItem.selected
        shortcutItem.selected = z
        updateCheckIcon(shortcutViewHolder, shortcutItem)
        fragment.onItemSelectChanged(i, z)
    }

    private fun updateCheckIcon(shortcutViewHolder: ShortcutViewHolder, shortcutItem: ShortcutItem) {
        var i = R.drawable.redesign_vd_shortcut_unselect
        if (shortcutItem.selected) {
            i = R.drawable.redesign_vd_shortcut_select
        }
        val drawable = mContext.resources.getDrawable(i)
        shortcutViewHolder.checkbox.setImageDrawable(drawable)
    }
}
